/*
 * Answers recommendation settings by reading keys from Settings on every call, with a built-in
 * default for each value. Time settings are stored in seconds and returned in milliseconds. List
 * and map settings are parsed from JSON, and sync entries become a set of SyncDTO.
 */
package com.pritelor.library.feature.recommendations.app

import android.text.TextUtils

import com.pritelor.library.feature.recommendations.app.domain.SyncDTO
import com.selbero.azimov.Settings

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

class DefaultRecommendationsConfig : RecommendationsConfig {

    override fun getRespectsPermissions(): Boolean {
        return Settings.getBoolean(
            "CONFIG_matches_respects_permissions",
            true
        )
    }

    override fun shouldShowAttendeeRowThumbnail(): Boolean {
        return Settings.getBoolean(
            "CONFIG_show_attendee_row_thumbnail",
            true
        )
    }

    override fun shouldShowEmptyViewAddTagsButton(): Boolean {
        return Settings.getBoolean(
            "CONFIG_matches_empty_view_show_add_tags_btn",
            true
        )
    }

    override fun isOnNowEnabled(): Boolean {
        return Settings.getBoolean(
            "CONFIG_matches_on_now_enabled",
            false
        )
    }

    override fun getOnNowShowBeforeStartOffset(): Long {
        // A stored 300 becomes 300000 ms; when the key is absent the default 0 gives 0 ms.
        return TimeUnit.SECONDS.toMillis(
            Settings.getLong(
                "CONFIG_matches_on_now_show_before_start_offset",
                0L
            )
        )
    }

    override fun getOnNowHideTimeRemaining(): Long {
        return TimeUnit.SECONDS.toMillis(
            Settings.getLong(
                "CONFIG_matches_on_now_hide_with_time_remaining",
                0L
            )
        )
    }

    /**
     * A configured list replaces the defaults entirely; only an empty result falls back to
     * connection, category, tag, in that order.
     */
    override fun getMatchCriteria(): List<String> {
        val criteriaJsonArray = Settings.getJsonArray("CONFIG_match_criteria")

        val criteria = mutableListOf<String>()
        for (i in 0 until criteriaJsonArray.length()) {
            val optString = criteriaJsonArray.optString(i)
            if (optString != null) {
                criteria.add(optString)
            }
        }

        return criteria.ifEmpty {
            listOf(
                "connection",
                "category",
                "tag"
            )
        }
    }

    override fun getIsFillerRandom(): Boolean {
        return Settings.getBoolean(
            "CONFIG_matches_filler_random",
            true
        )
    }

    override fun getMatchMapping(): Map<String, String> {
        // Passed as the default for the mapping setting; if building it throws, the default is an
        // empty mapping.
        val default = try {
            JSONObject().apply {
                put("e:::connection", "phrase")
                put("e:::tag", "phrase")
                put("e:::category", "phrase")
                put("a:::tag", "tag")
            }
        } catch (e: JSONException) {
            JSONObject()
        }
        val jsonObject = Settings.getJsonObjectWithDefault("CONFIG_match_mapping", default)
        // Each value goes through optString, so a non-string value comes back as text.
        return jsonObject.keys().asSequence()
            .map { Pair(it, jsonObject.optString(it)) }
            .toMap()
    }

    override fun getSyncDtos(): Set<SyncDTO> {
        // Defaults to an empty array, which yields an empty set.
        val jsonArray = Settings.getJsonArrayWithDefault("CONFIG_recommendation_sync", "[]")

        val jsonObjects = mutableListOf<JSONObject>()
        for (i in 0..jsonArray.length()) {
            // optJSONObject gives null for entries that are not objects and for indices past the
            // end, so those are skipped.
            jsonArray.optJSONObject(i)?.let {
                jsonObjects.add(it)
            }
        }

        return jsonObjects.mapNotNull {
            val source = it.optString("source")
            val type = it.optString("type")
            // Entries without a non-blank source and type are dropped. An empty subtype falls back
            // to type, so {"source":"a","type":"b"} gives subtype "b".
            if (source.isNotBlank() && type.isNotBlank()) {
                val subtype = it.optString("subtype")
                SyncDTO(
                    source = source,
                    type = type,
                    subtype = if (TextUtils.isEmpty(subtype)) type else subtype
                )
            } else null
        }.toSet()
    }
}
