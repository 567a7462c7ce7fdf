package com.pritelor.proxy.websurvey

import com.pritelor.proxy.retrofit.ProxyApiServiceProvider
import com.pritelor.websurveys.data.WebSurvey
import com.pritelor.websurveys.data.WebSurveysRepository
import io.reactivex.Flowable
import kotlinx.coroutines.rx2.rxSingle

/**
 * Reads the attendee's web surveys from the proxy. Without a logged-in attendee the stream is
 * empty; a failed call ends it with an error.
 */
class ProxyWebSurveysRepository(
    private val serviceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : WebSurveysRepository {

    private suspend fun fetchSurveys(): List<WebSurvey> {
        if (!serviceProvider.isAuthenticated) {
            return emptyList()
        }
        val configInfo = serviceProvider.configInfo
        val response = serviceProvider.createProxyApi().getWebSurveys(
            eventCode = configInfo.eventCode,
            ssoId = configInfo.ssoId,
            ssoToken = configInfo.ssoToken
        )
        val body = response.body()
        val data = body?.data
        if (!response.isSuccessful || data == null) {
            throw Exception("Web surveys request failed: ${body?.errorCode}: ${body?.msg ?: response.message()}")
        }
        return data.surveys.map { WebSurvey(it.title, it.complete, it.url) }
    }

    /**
     * Each subscription calls the proxy again.
     */
    override val surveys: Flowable<WebSurvey>
        get() = rxSingle { fetchSurveys() }.flattenAsFlowable { it }
}
