/*
 * Sends the caller's SSO credentials and local favorites list to the proxy API in one request and
 * returns the proxy's favorites response. The API instance, version and event code are taken from
 * the provider on each call. A missing body or a JsonDataException is turned into a response with
 * error code 400, an empty list and a message, instead of an exception.
 */
package com.pritelor.proxy.favs

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.squareup.moshi.JsonDataException

class ProxyFavoriteSyncService(
    private val apiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : FavoriteSyncService {

    override suspend fun syncFavorites(
        ssoId: String,
        ssoToken: String,
        favsList: List<ProxyFavsItem>
    ): ProxyFavsResponse {
        val proxyService = apiServiceProvider.createProxyApi()
        val configInfo = apiServiceProvider.configInfo

        // Only JsonDataException is caught here, so any other exception thrown by the call reaches
        // the caller.
        return try {
            val response = proxyService.syncFavorites(
                version = configInfo.version,
                eventCode = configInfo.eventCode,
                body = ProxyFavsRequestBody(
                    ssoId = ssoId,
                    ssoToken = ssoToken,
                    favsList = favsList
                )
            )
            response.body() ?: ProxyFavsResponse(
                msg = "Missing response body.",
                favsList = emptyList(),
                errorCode = 400
            )
        } catch (e: JsonDataException) {
            ProxyFavsResponse(
                msg = "Unexpected response format ${e.message}",
                favsList = emptyList(),
                errorCode = 400
            )
        }
    }
}
