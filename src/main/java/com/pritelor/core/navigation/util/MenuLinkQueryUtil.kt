/*
 * Reads query parameters from possibly relative menu links by reparsing them under a placeholder
 * scheme.
 */
package com.pritelor.core.navigation.util

import android.net.Uri

object MenuLinkQueryUtil {

    // Prepends a dummy scheme so that relative links are parsed as hierarchical URIs
    private fun buildPrependedUri(uri: Uri): Uri {
        val string = uri.toString()
        return Uri.parse("abc://$string")
    }

    fun getQueryParameter(uri: Uri, parameterName: String): String? {
        val prependedUri = buildPrependedUri(uri)
        return if (prependedUri.isOpaque) {
            null
        } else {
            prependedUri.getQueryParameter(parameterName)
        }
    }

    fun getQueryParameters(uri: Uri): Map<String, String> {
        val prependedUri = buildPrependedUri(uri)
        return if (prependedUri.isOpaque) {
            emptyMap()
        } else {
            // Repeated names keep their first value; a name without a value maps to an empty
            // string.
            prependedUri.queryParameterNames
                    .associate { Pair(it, prependedUri.getQueryParameter(it).orEmpty()) }
        }
    }

}
