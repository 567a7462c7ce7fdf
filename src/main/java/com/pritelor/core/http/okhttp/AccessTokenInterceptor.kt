package com.pritelor.core.http.okhttp

import com.pritelor.core.user.UserManager
import com.pritelor.core.user.currentEventBaseAccount
import okhttp3.Interceptor
import okhttp3.Response

class AccessTokenInterceptor(private val userManager: UserManager) : Interceptor {

    /**
     * Header set on every request, using the account current when it is sent, when that account
     * has a token. Any existing Authorization header is then replaced.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val account = userManager.currentEventBaseAccount
        return chain.proceed(
            chain.request()
                .newBuilder()
                .apply { account?.token?.let { header("Authorization", "Bearer $it") } }
                .build()
        )
    }
}
