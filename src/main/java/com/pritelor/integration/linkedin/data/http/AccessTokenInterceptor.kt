/*
 * Reads the token from the provider on every request and attaches it to the outgoing request; a
 * null token is sent as an empty string.
 */
package com.pritelor.integration.linkedin.data.http

import okhttp3.Interceptor
import okhttp3.Response

internal class AccessTokenInterceptor(
    private val accessTokenProvider: () -> String?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = accessTokenProvider.invoke().orEmpty()
        val tokenInjectedRequest = chain.request().addAccessToken(token)
        return chain.proceed(tokenInjectedRequest)
    }

}
