/*
 * Rewrites any request whose URL scheme is plain http to the same URL with https before passing it
 * on. All other requests go through unchanged.
 */
package com.pritelor.core.http.okhttp

import okhttp3.Interceptor
import okhttp3.Response

class ForceHttpsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (request.url.scheme == "http") {
            request = request.newBuilder().url(
                request.url.newBuilder()
                    .scheme("https")
                    .build()
            ).build()
        }

        return chain.proceed(request)
    }
}
