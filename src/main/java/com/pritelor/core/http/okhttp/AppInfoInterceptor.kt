/*
 * Adds the app-info headers built by EbHeaders to outgoing requests. It does so for every host,
 * or, with ownHostsOnly, only for hosts whose name contains one of two fixed strings.
 */
package com.pritelor.core.http.okhttp

import com.pritelor.core.http.EbHeaders
import com.pritelor.core.model.AppInfoProvider
import okhttp3.Interceptor
import okhttp3.Response

class AppInfoInterceptor(
    appInfoProvider: AppInfoProvider,
    private val ownHostsOnly: Boolean
) : Interceptor {
    private val headers = EbHeaders(appInfoProvider)

    override fun intercept(chain: Interceptor.Chain): Response {
        val host = chain.request().url.host
        return when {
            // With ownHostsOnly set, requests to other hosts are passed on without the app headers
            ownHostsOnly && !host.contains("service-host.example") && !host.contains("short-host.example") -> {
                chain.proceed(chain.request())
            }
            else -> {
                val request = chain.request().newBuilder()
                // The headers are rebuilt for each request, and header() replaces any existing
                // value under the same name instead of adding a second one.
                for ((key, value) in headers.buildHeaders()) {
                    request.header(key, value)
                }
                chain.proceed(request.build())
            }
        }
    }
}
