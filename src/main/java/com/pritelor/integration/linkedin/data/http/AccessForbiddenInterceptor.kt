package com.pritelor.integration.linkedin.data.http

import com.pritelor.integration.linkedin.AccountManager
import com.pritelor.integration.linkedin.Config
import com.pritelor.integration.linkedin.LoginManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Retries a 403 once after logging in again, only when the stored scope differs from the
 * configured scopes.
 */
internal class AccessForbiddenInterceptor(
    private val config: Config,
    private val accountManager: AccountManager,
    private val loginManager: LoginManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val response = chain.proceed(request)

        return when (response.code) {
            // A retry that returns null leaves the caller with the original 403 response.
            403 -> {
                // The 403 body is buffered so the response can still be returned once it is closed.
                val original = response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build()
                response.close()
                retryWithAccessToken(chain, request) ?: original
            }
            else -> response
        }
    }

    private fun retryWithAccessToken(chain: Interceptor.Chain, request: Request): Response? {
        // Only retry when the authorized scope differs from the configured one
        val authorizedScope = accountManager.getAuthorizedScope()
        if (authorizedScope == null || authorizedScope == config.scopes) {
            return null
        }
        // Any failure while logging in or retrying falls back to the original response
        return try {
            val loggedIn = loginManager.login().blockingGet()
            if (loggedIn) {
                // The token is read again after login; if no account is stored, an empty token is
                // sent.
                val accessToken = accountManager.loadAccount()?.token ?: ""
                chain.proceed(request.addAccessToken(accessToken))
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

}
