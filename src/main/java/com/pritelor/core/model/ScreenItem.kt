package com.pritelor.core.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * Only path is required. The title, params and tabs may all be null.
 */
data class ScreenItem(
        val path: String,
        val title: String?,
        val uniqueParams: JSONObject?, // optional unique parameters for this screen
        val uriParams: String?, // optional uri parameters for this screen
        val tabs: JSONArray?
)
