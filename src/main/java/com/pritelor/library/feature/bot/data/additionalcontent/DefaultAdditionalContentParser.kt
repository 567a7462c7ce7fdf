/*
 * Converts between a JSON array string and a list of bot additional-content objects, building each
 * element by its "type" field and writing each item's own serialized form back into an array.
 */
package com.pritelor.library.feature.bot.data.additionalcontent

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DefaultAdditionalContentParser : BotAdditionalContentParser {

    private fun createContent(obj: JSONObject): BotAdditionalContent? {
        // getString throws JSONException when "type" is missing, and parse catches it, so one such
        // element makes the whole parse return null.
        val type = obj.getString("type")
        // Unknown types give null, which parse drops, so three elements with one unknown type
        // yield a list of two.
        val content: BotPayloadAdditionalContent? = when (type) {
            "tile_response" -> BotTileAdditionalContent()
            "suggestion_buttons" -> BotSuggestionAdditionalContent()
            "quick_reply" -> BotQuickReplyContent()
            else -> null
        }
        content?.deserialize(obj)

        return content
    }

    override fun parse(str: String?): List<BotAdditionalContent>? {
        if (str == null) return null

        // Stays null when the string is not a JSON array or an element fails, so callers get null
        // rather than a partial list.
        var result: List<BotAdditionalContent>? = null
        try {
            val json = JSONArray(str)
            val objects = (0 until json.length()).map { json.getJSONObject(it) }
            result = objects.mapNotNull { createContent(it) }
        } catch (e: JSONException) {
        }

        return result
    }

    override fun serialize(list: List<BotAdditionalContent>?): String? {
        if (list == null) return null

        var result: String? = null
        try {
            val jsonArray = JSONArray()
            list.map { it.serialize() }.forEach { jsonArray.put(it) }
            result = jsonArray.toString()
        } catch (e: JSONException) {
        }

        return result
    }
}
