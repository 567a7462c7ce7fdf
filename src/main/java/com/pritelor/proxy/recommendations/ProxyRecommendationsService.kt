/*
 * Fetches recommendations through the proxy API, filling the request's version, event code and SSO
 * credentials from the provider's configInfo. A missing body or an unparseable payload is turned
 * into a ProxyRecommendationsResponse with a message and error code 400 instead of an exception.
 */
package com.pritelor.proxy.recommendations

import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.squareup.moshi.JsonDataException

class ProxyRecommendationsService(
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : RecommendationsService {

    override suspend fun recommendations(
        objectId: String?,
        phrase: String?,
        type: String?,
        subtype: String?
    ): ProxyRecommendationsResponse {
        val proxyService = proxyApiServiceProvider.createProxyApi()
        val configInfo = proxyApiServiceProvider.configInfo
        return try {
            val response = proxyService.getRecommendations(
                version = configInfo.version,
                eventCode = configInfo.eventCode,
                ssoId = configInfo.ssoId,
                ssoToken = configInfo.ssoToken,
                type = type,
                subtype = subtype,
                objectId = objectId,
                phrase = phrase ?: ""
            )
            response.body() ?: ProxyRecommendationsResponse(
                "Missing response body.",
                null,
                400
            )
        } catch (e: JsonDataException) {
            // Only JsonDataException is converted here; any other exception propagates to the
            // caller.
            return ProxyRecommendationsResponse(
                "Unexpected response format ${e.message}",
                null,
                400
            )
        }
    }
}
