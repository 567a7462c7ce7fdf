/*
 * Adds an event code header and a cluster group header to every request through this OkHttp
 * interceptor. App info is read fresh for each request, and null values are sent as empty strings.
 */
package com.pritelor.library.feature.surveys.data

import com.pritelor.core.model.AppInfoProvider

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class SurveyHeaderInterceptor(private val appInfoProvider: AppInfoProvider) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val appInfo = appInfoProvider.createInfo()
        val request = chain.request()
            .newBuilder()
            .addHeader("X-EB-event-code", appInfo.eventCode.orEmpty())
            .addHeader("X-EB-cluster-group", appInfo.clusterGroup.orEmpty())
            .build()
        return chain.proceed(request)
    }

}
