/*
 * Maps a content type to an optional banner header. It reads a JSON mapping from Settings, keyed
 * by content type, with a built-in default. It then turns the matching entry into a
 * BannerHeaderViewModel.
 */
package com.pritelor.library.feature.recommendations.screen

import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.screen.view.model.BannerHeaderViewModel
import com.pritelor.library.util.trimIndentNewline
import com.selbero.azimov.Settings
import org.json.JSONException
import org.json.JSONObject

class DefaultRecommendationsHeaderConfig : RecommendationsHeaderConfig {

    override val instructionsTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_matches_instructions_title", R.string.matches_instructions_title)

    /**
     * A null type returns null before any JSON is built or Settings is read.
     */
    override fun getBannerHeader(contentType: String?): BannerHeaderViewModel? {

        if (contentType == null) {
            return null
        }

        // In the default, the types "e", "et_exhibitor" and "et_demo" are all hidden with empty
        // fields. If parsing fails, an empty object is used and no type matches.
        val defaultHeaderJSON = try {
            JSONObject(
                    ("""
                {
                    "e": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_exhibitor": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_demo": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    }
                }
            """).trimIndentNewline())

        } catch (e: JSONException) { JSONObject() }


        val headersJSON = Settings.getJsonObjectWithDefault("CONFIG_recommendation_header_mapping", defaultHeaderJSON)

        // A type missing from the mapping, or mapped to a non-object, yields null. For example,
        // "x" returns null, while "et_demo" with the default returns a hidden header with empty
        // text and image.
        val headerSettings = headersJSON.optJSONObject(contentType)

        if (headerSettings != null) {

            val imageUrl = headerSettings.optString("image_url", "")

            val headerText = headerSettings.optString("header_text")

            // When "hidden" is absent it counts as false, so the header shows. A missing
            // "header_text" reads as an empty string.
            val hidden = headerSettings.optBoolean("hidden", false)

            return BannerHeaderViewModel(headerText, imageUrl, hidden)
        }

        return null
    }
}
