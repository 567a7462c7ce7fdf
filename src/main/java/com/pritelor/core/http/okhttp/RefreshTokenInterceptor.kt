/*
 * Recovers from 401 responses by refreshing the account's token pair and then resending the
 * request. intercept lets the request through first. On a 401 it takes a lock shared by all
 * instances, may call refreshToken, and resends through the AccessTokenInterceptor so the newest
 * token is attached. refreshToken posts the pair on a separate client and syncs the profile on
 * success. On a client error it removes the account and tries an automatic login.
 */
package com.pritelor.core.http.okhttp

import android.net.Uri
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.User
import com.pritelor.core.user.UserManager
import com.pritelor.core.user.eventbaseAccount
import com.google.gson.JsonObject
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.SaveProfileCompat
import java.net.HttpURLConnection
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.closeQuietly

class RefreshTokenInterceptor(
    private val userManager: UserManager,
    private val appInfoProvider: AppInfoProvider,
    private val accessTokenInterceptor: AccessTokenInterceptor,
    private val baseUrl: String? = null,
    private val saveProfileCompat: SaveProfileCompat = SaveProfileCompat(),
    private val autoLogin: suspend () -> Boolean = defaultAutoLogin
) : Interceptor {

    /**
     * This client is built once per instance and does not include this interceptor, so its refresh
     * call cannot start another refresh. It still attaches the current bearer token and has the
     * authenticator.
     */
    private val client: OkHttpClient = EbOkHttp.Builder()
        .applyPins()
        .withAppInfo(appInfoProvider)
        .withAccessToken(userManager)
        .withAuthenticator(userManager)
        .build()

    private fun refreshToken(user: User, account: EventbaseAccount): Response {
        // path() replaces any path already present in baseUrl.
        val url = Uri.parse(baseUrl)
            .buildUpon()
            .path("/v1/live/authenticate/")
            .build()
            .toString()
        val request = Request.Builder()
            .url(url)
            .post(buildRefreshBody(account))
            .build()
        val response = client.newCall(request).execute()
        val info = appInfoProvider.createInfo().versionName
        if (response.isSuccessful) {
            info?.let {
                saveProfileCompat.syncProfile(it, response)
            }
        } else if (response.code in 400..499) {
            userManager.removeAccount(user.id, info, account)
            // Blocks this thread, which holds the shared lock, until the login attempt reports
            // back.
            val loggedInAgain = runBlocking { autoLogin() }
            if (loggedInAgain) {
                response.closeQuietly()
                return Response.Builder()
                    .protocol(Protocol.HTTP_1_1)
                    .request(request)
                    .message("success")
                    .body(byteArrayOf().toResponseBody())
                    .code(HttpURLConnection.HTTP_OK)
                    .build()
            }
        }

        return response
    }

    private fun buildRefreshBody(account: EventbaseAccount): RequestBody {
        val body = JsonObject().apply {
            addProperty("token", account.token)
            addProperty("refresh", account.refreshToken)
        }

        return body.toString().toRequestBody(EbOkHttp.jsonMediaType)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Strips the scheme word so the value can be compared with the stored token: "Bearer abc"
        // becomes "abc". With no header this is null.
        val currentToken = original.header("Authorization")?.replace("Bearer", "")?.trim()
        val originalResponse = chain.proceed(original)

        if (originalResponse.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            originalResponse.closeQuietly()

            // A thread that waited here skips the refresh when the current token no longer matches
            // the one it sent.
            synchronized(Companion) {
                val user = userManager.getCurrentUser()
                val account = user?.let { it.eventbaseAccount }

                // Refresh only while the rejected token is still the current one
                if (user != null && account != null && account.token == currentToken) {
                    val response = refreshToken(user, account)
                    try {
                        // Only a real 4xx from the refresh resets the user manager. A synthetic
                        // 200 after auto-login, or any other failure, leaves it as it is.
                        if (!response.isSuccessful && response.code in 400..499) {
                            userManager.reset()
                        }
                    } finally {
                        response.closeQuietly()
                    }

                    // A failed refresh is returned to the caller in place of the original 401.
                    if (!response.isSuccessful) return response
                }
            }

            // The token was refreshed above or already replaced by another thread, so the request
            // is resent with the current one.
            return accessTokenInterceptor.intercept(chain)
        }

        return originalResponse
    }

    companion object {
        /**
         * Suspends until tryAutoLogin's listener calls back, then resumes with the Boolean the
         * listener was given.
         */
        private val defaultAutoLogin: suspend () -> Boolean = {
            suspendCoroutine { continuation ->
                AttendeeApi.getInstance()
                    .tryAutoLogin(OnFinishListener { continuation.resume(it) }, true)
            }
        }
    }
}
