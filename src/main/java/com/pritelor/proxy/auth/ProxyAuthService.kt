/*
 * Logs in by sending the username and password to the proxy API, using the configured version and
 * event code. It then turns the HTTP result into a LoginResponse.
 */
package com.pritelor.proxy.auth

import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider

open class ProxyAuthService(
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : AuthService {
    override suspend fun login(username: String, password: String): AuthService.LoginResponse {
        val info = proxyApiServiceProvider.configInfo
        val service = proxyApiServiceProvider.createProxyApi()

        val result = service.login(
            info.version,
            info.eventCode,
            ProxyAuthRequestBody(username, password)
        )

        // success follows only the HTTP status, so a 200 reply without data gives (true, "", "").
        // Missing SSO fields become empty strings.
        return AuthService.LoginResponse(
            result.isSuccessful,
            result.body()?.data?.ssoId ?: "",
            result.body()?.data?.ssoToken ?: ""
        )
    }
}
