package com.pritelor.proxy

import com.pritelor.config.CONFIG
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder
import okhttp3.HttpUrl
import org.json.JSONObject

class ProxyHttpMessageHandler {
    /**
     * Resolve the error message for the given url, method, and message.
     *
     * @param errorMapping the total mapping for errors
     * @param url the url of the request
     * @param requestedMethod the http method for the request
     * @param messageKey the code or message, resulted from an API call, that is used to resolve a message for the user
     * @return the resolved message for the error
     */
    fun resolveErrorMessage(errorMapping: JSONObject,
                            url: HttpUrl,
                            requestedMethod: String,
                            messageKey: String): String {

        // The URL level is resolved first, then the method, then the message key. Each level falls
        // back to "*" and then to an empty object, so lookup never fails on a missing key.
        val methodMapping = findMethodMapping(findUrlMapping(errorMapping,
                url), requestedMethod)

        return findErrorMessage(methodMapping, messageKey)
    }

    /**
     * Get the error mapping for the given http method, looks for exact
     * match first and if not found returns wildcard (*) mapping.
     *
     * @param httpMethodMapping the error mapping for the desired url
     * @param requestMethod the http method of the request
     * @return the http method specific mapping of the requested mapping JSON object
     */
    fun findMethodMapping(httpMethodMapping: JSONObject, requestMethod: String): JSONObject {
        // JSON keys are case-sensitive, so "GET" and "get" are different entries. A method with no
        // entry uses "*"; with no "*" either, the result is an empty object.
        return httpMethodMapping.optJSONObject(requestMethod) ?:
            httpMethodMapping.optJSONObject("*") ?: JSONObject()
    }

    /**
     * Find the error message for the given key, looks for exact match first
     * and if not found returns wildcard (*) mapping.
     *
     * @param errorMessageMapping the error mapping for the desired url and http method
     * @param messageKey the code or message, resulted from an API call, that is used to resolve a message for the user
     * @return the error message string if found, if not found returns the wildcard message (empty if there is none)
     */
    fun findErrorMessage(errorMessageMapping: JSONObject, messageKey: String): String {
        // optString returns "" for a missing key, so a missing entry and a blank entry both fall
        // through to the "*" message. With no "*" entry, the result is "".
        return errorMessageMapping.optString(messageKey)?.run {
            if (isBlank())
                null
            else
                this
        } ?: errorMessageMapping.optString("*")
    }

    /**
     * Found a mapping for errors specific to the given url, looks for
     * full url match first, followed by partial matches. Returns wildcard mapping
     * if no url matches were found.
     *
     * @param errorMapping the total error mapping from configurations
     * @param url the url of the request being performed
     * @return the error mapping for the given request url
     */
    fun findUrlMapping(errorMapping: JSONObject, url: HttpUrl): JSONObject {
        return errorMapping.optJSONObject(url.toString()) ?:
                errorMapping.optJSONObject("${url.scheme}://${url.host}") ?:
                errorMapping.optJSONObject(url.encodedPath) ?:
                errorMapping.optJSONObject(url.host) ?:
                errorMapping.optJSONObject("*") ?:
                JSONObject()
    }

    /**
     * Shows an error alert using the provided error code to look up a message,
     * if a message cannot be found then it just shows the provided fallback message.
     *
     * @param url the url of the request
     * @param errorCode the error code that is used to look up the message in the error mapping
     * @param requestedMethod the http method of the request
     * @param fallbackMessage the message to use in case one cannot be found using the error code
     */
    fun showErrorAlert(url: HttpUrl, errorCode: String, requestedMethod: String, fallbackMessage: String?) {
        // A blank resolved message is treated as missing, so the fallback is used instead. The
        // mapping is read from CONFIG on every call, so config changes apply to the next alert.
        val errorMessage = CONFIG.getErrorMessageMapping().run {
            resolveErrorMessage(this, url, requestedMethod, errorCode)?.run {
                if (isBlank())
                    fallbackMessage
                else
                    this
            } ?: fallbackMessage
        }

        // A null fallback combined with no mapping produces a toast with an empty message.
        AlertUtil.createToast()
                .setMessage(errorMessage ?: "")
                .setDuration(IAlertBuilder.Duration.LONG)
                .show()
    }
}
