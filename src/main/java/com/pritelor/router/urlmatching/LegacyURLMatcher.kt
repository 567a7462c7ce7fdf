package com.pritelor.router.urlmatching

import android.net.Uri

import java.net.URI

class LegacyURLMatcher: URLMatcher {

    override fun match(url: URI): URLMatcherResult {
        // Params are collected even when the URL does not match. Unlike the event matcher, rawPath
        // holds the whole ASCII URL, query included.
        val params = mutableMapOf<String, Any>(
            "baseURL" to url,
            "appCode" to (url.scheme),
            "rawPath" to url.toASCIIString()

        )

        // if we have a query then let's pull those bits out
        if (url.query != null) {
            val uri = Uri.parse(url.toASCIIString())
            val queryParams = uri.queryParameterNames.mapNotNull {
                // skip keys that contain a '?'
                if (it.contains('?')) return@mapNotNull null
                // when the same key appears more than once, keep all of its values as a list
                if (url.query.split("$it=").size > 2) it to uri.getQueryParameters(it)
                else it to uri.getQueryParameter(it).orEmpty()
            }

            // Query keys named baseURL, appCode or rawPath overwrite those entries.
            params.putAll(queryParams)
        }

        // so we match if we have no host on the URL
        val matched = url.host == null

        // Matched only when java.net.URI reports no host.
        return URLMatcherResult(matched, params.toMap())
    }

}
