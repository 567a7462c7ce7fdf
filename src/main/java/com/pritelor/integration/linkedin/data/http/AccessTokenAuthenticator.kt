/*
 * Refreshes the stored OAuth access token when OkHttp reports an authentication challenge. It
 * exchanges the account's refresh token through the OAuth20Service, saves the new tokens with an
 * absolute expiry, and replays the failed request with the new token. Each failure path clears the
 * stored account and returns null, so OkHttp stops and delivers the failing response.
 */
package com.pritelor.integration.linkedin.data.http

import com.pritelor.integration.linkedin.AccountManager
import com.pritelor.integration.linkedin.data.LinkedInAccount
import com.github.scribejava.core.exceptions.OAuthException
import com.github.scribejava.core.oauth.OAuth20Service
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class AccessTokenAuthenticator(
    private val oAuth20Service: OAuth20Service,
    private val accountManager: AccountManager,
    private val timeNow: () -> Long = { System.currentTimeMillis() }
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // The count includes this response, so a chain of four responses stops further retries and
        // drops the stored account.
        if (response.countPriorResponses() > 3) {
            clearAccount()
            return null
        }
        val account = accountManager.loadAccount()
        if (account == null) {
            clearAccount()
            return null
        }
        if (account.token.isNullOrEmpty()) {
            clearAccount()
            return null
        }
        val refreshToken = account.refreshToken
        if (refreshToken.isNullOrEmpty()) {
            clearAccount()
            return null
        }
        // Only OAuthException is absorbed here; other exceptions from the refresh call propagate
        // out of authenticate.
        val tokenResponse = try {
            oAuth20Service.refreshAccessToken(refreshToken)
        } catch (exception: OAuthException) {
            null
        }
        if (tokenResponse == null) {
            clearAccount()
            return null
        }
        // expiresIn is in seconds, so 3600 becomes 3,600,000 ms; with timeNow() at 1,000 the saved
        // expiry is 3,601,000.
        val expiresInMillis = TimeUnit.SECONDS.toMillis(tokenResponse.expiresIn.toLong())
        accountManager.saveAccount(
            LinkedInAccount(
                account.userId,
                tokenResponse.accessToken,
                tokenResponse.refreshToken,
                timeNow() + expiresInMillis
            )
        )
        return response.request.addAccessToken(tokenResponse.accessToken)
    }

    private fun clearAccount() {
        accountManager.saveAccount(null)
    }

    private fun Response.countPriorResponses(): Int {
        var result = 1
        var response = priorResponse
        while (response != null) {
            result++
            response = response.priorResponse
        }
        return result
    }

}
