package com.pritelor.router.urlmatching

import android.net.Uri

import java.net.URI

class EventURLMatcher: URLMatcher {

    override fun match(url: URI): URLMatcherResult {

        // Android's Uri supplies path segments and decoded query parameters, which java.net.URI
        // does not.
        val uri = Uri.parse(url.toString())

        // match all event/{code} routes
        val matched = (uri.host == "event" && uri.pathSegments.size > 0)

        val params: MutableMap<String, Any> = mutableMapOf(
            "baseURL" to url,
            "appCode" to (url.scheme)
        )

        if (matched) {
            val eventCode = uri.pathSegments[0]
            params["eventCode"] = eventCode
            params["rawPath"] = url.toASCIIString().substringAfter("//event/$eventCode")

            // if we have a query then let's pull those bits out
            if (url.query != null) {
                // A key whose "key=" appears twice or more, e.g. "a=1&a=2", maps to a
                // List<String>. Otherwise it maps to a String, which is empty when there is no
                // value.
                val queryParams = uri.queryParameterNames.mapNotNull {
                    // skip keys that contain a '?'
                    if (it.contains('?')) return@mapNotNull null
                    // when the same key appears more than once, keep all of its values as a list
                    if (url.query.split("$it=").size > 2) it to uri.getQueryParameters(it)
                    else it to uri.getQueryParameter(it).orEmpty()
                }

                // Query keys named baseURL, appCode, eventCode or rawPath overwrite those entries.
                params.putAll(queryParams)
            }
        }

        return URLMatcherResult(matched, params.toMap())
    }

}
