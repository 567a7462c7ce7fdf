/*
 * Works out the authentication source from the auth_source setting, which may be a JSON object or
 * a plain value. It falls back to a default chosen by app type.
 */
package com.pritelor.proxy.auth

import com.pritelor.config.CONFIG
import com.selbero.azimov.Settings
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

open class ProxyAuthSourceHelper {

    open fun getAuthSource(): String {
        val setting = Settings.getString("auth_source")
        var authSource: String

        // With no setting at all, the default is used.
        if (setting == null) {
            return getDefaultAuthSource()
        }

        try {
            val json = JSONTokener(setting).nextValue()

            // For example {"type":"proxy"} gives "proxy", an object without type gives the
            // default, and a non-string value such as 5 gives the default.
            authSource = if (json is JSONObject) {
                json.optString("type", getDefaultAuthSource())
            } else if (json is String) {
                json
            } else {
                getDefaultAuthSource()
            }
        } catch (e: JSONException) {
            authSource = getDefaultAuthSource()
        }

        return authSource
    }

    protected open fun getDefaultAuthSource(): String {
        // Multi-event apps default to "eventbase", and all other apps default to "proxy".
        return if (CONFIG.isMultiEventApp()) "eventbase" else "proxy"
    }

    open fun isProxyAuthSource(): Boolean = getAuthSource() == "proxy"

}
