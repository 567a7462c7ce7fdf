/*
 * Fetches the meeting list from the proxy API and turns it into library meetings. The call needs
 * authentication and uses the version, event code and SSO credentials from the provider's config
 * info. Each returned record is handed to the transformer. A failed or empty response is reported
 * by throwing an exception.
 */
package com.pritelor.proxy.meeting

import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingService
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.retrofit.ProxyApiServiceProvider

class ProxyMeetingService @JvmOverloads constructor(
    proxyConfig: ProxyConfig = ProxyConfig(),
    private val transformer: ProxyMeetingTransformer = ProxyMeetingTransformer(proxyConfig),
    private val serviceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : MeetingService {

    override suspend fun getMeetings(): List<Meeting> {
        val configInfo = serviceProvider.configInfo
        // Without authentication no request is made, and an empty list is returned instead of an
        // error.
        if (!serviceProvider.isAuthenticated) {
            return emptyList()
        }

        val api = serviceProvider.createProxyApi()
        val response = api.getMeetings(
            version = configInfo.version,
            eventCode = configInfo.eventCode,
            ssoId = configInfo.ssoId,
            ssoToken = configInfo.ssoToken
        )
        if (response.isSuccessful) {
            response.body()?.data?.let { data ->
                return data.meetings.mapNotNull { transformer.toMeeting(it) }
            }
            throw Exception("No data in registration response body")
        } else {
            // The typed body is tried first, and the error payload is parsed only when it is null.
            // If both are null, the message reads "null: null".
            val proxyErrorResponse = response.body()
                ?: serviceProvider.errorResponseParser.parseMeetingsErrorResponse(response)
            throw Exception(
                "Meetings request failed: ${proxyErrorResponse?.errorCode}: ${proxyErrorResponse?.msg}"
            )
        }
    }

}
