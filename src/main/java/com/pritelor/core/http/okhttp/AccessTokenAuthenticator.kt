/*
 * Decides, when OkHttp calls this authenticator after a challenge response, whether to send the
 * request once more with the current account's bearer token. It stops once the chain of earlier
 * responses shows that a retry has already happened.
 */
package com.pritelor.core.http.okhttp

import com.pritelor.core.user.UserManager
import com.pritelor.core.user.currentEventBaseAccount
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class AccessTokenAuthenticator(private val userManager: UserManager) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // Counts this response plus every earlier one linked through priorResponse. A first 401
        // gives 1, and the 401 answering that retry gives 2.
        val attempts = responseCount(response)

        if (attempts >= MAX_RETRY_ATTEMPTS) {
            return null
        }

        // A 401 is therefore retried only once: at 2 attempts this returns null and the caller
        // receives the 401.
        if (attempts > MAX_ATTEMPTS && response.code == RESPONSE_UNAUTHORIZED) {
            return null
        }

        val account = userManager.currentEventBaseAccount
        return when {
            // Both tokens must be present. The retry sends the same request again with the
            // current token in its Authorization header.
            account?.token != null && account.refreshToken != null -> {
                response.request.newBuilder()
                    .header("Authorization", "Bearer ${account.token}")
                    .build()
            }
            else -> null
        }
    }

    private fun responseCount(response: Response?): Int {
        var result = 1
        var r = response
        while (r?.priorResponse != null) {
            result++
            r = r.priorResponse
        }

        return result
    }

    companion object {
        private const val MAX_ATTEMPTS = 1
        private const val MAX_RETRY_ATTEMPTS = 3
        private const val RESPONSE_UNAUTHORIZED = 401
    }
}
