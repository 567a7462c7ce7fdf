/*
 * Parses this string into a JSONObject, or an empty one on malformed input.
 */
package com.pritelor.core.util

import org.json.JSONException
import org.json.JSONObject

fun String.toJSONObject(): JSONObject {
    return try {
        JSONObject(this)
    } catch (e: JSONException) {
        JSONObject()
    }
}
