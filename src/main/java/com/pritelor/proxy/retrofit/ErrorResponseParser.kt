/*
 * Contract for turning a Retrofit Response into its typed envelope whether the HTTP call succeeded
 * or failed. It has one suspend method per reply type, and each returns null when no envelope
 * could be read.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse

import retrofit2.Response

interface ErrorResponseParser {

    /**
     * Suspending, so implementations can do blocking body reads off the caller's thread.
     */
    suspend fun parseRegistrationGetErrorResponse(response: Response<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse?
    suspend fun parseRegistrationErrorDropSwapResponse(response: Response<ProxyRegistrationDropSwapResponse>): ProxyRegistrationDropSwapResponse?
    suspend fun parseMeetingsErrorResponse(response: Response<ProxyMeetingResponse>): ProxyMeetingResponse?
    suspend fun parseRegistrationErrorResponse(response: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse?
}
