/*
 * Declares the proxy service's HTTP endpoints as suspending Retrofit calls. Most are keyed by an
 * API version and an event code in the path. Each returns Response<T>, so a non-2xx status arrives
 * as a value, not an exception, while network failures still throw. For registration and meeting
 * replies, the typed envelope of a failed call can be recovered through ErrorResponseParser. On
 * the GET calls that need them, credentials travel as sso_id and sso_token query parameters.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.auth.data.response.ProxyAuthResponse
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import com.pritelor.proxy.sessionstatus.ProxySessionStatusResponse
import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ProxyApi {

    /**
     * The PATCH body is serialized by the configured converter, and the reply type is the one
     * parseRegistrationErrorDropSwapResponse handles.
     */
    @PATCH("/{version}/registrations/{event_code}")
    suspend fun dropAndSwapRegistrations(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body body: ProxyRegistrationDropSwapRequest
    ) : Response<ProxyRegistrationDropSwapResponse>

    /**
     * A leading slash makes Retrofit resolve the path from the host root and drop any path in the
     * base URL, so version v2 and event E1 give /v2/meetings/E1 on that host.
     */
    @GET("/{version}/meetings/{event_code}")
    suspend fun getMeetings(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String
    ) : Response<ProxyMeetingResponse>

    /**
     * Retrofit leaves out any query parameter whose value is null, so type, subtype and objectId
     * are optional. phrase is non-null and is always sent, even when empty.
     */
    @GET("/{version}/recommendations/{event_code}")
    suspend fun getRecommendations(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
        @Query("type") type: String?,
        @Query("subtype") subtype: String?,
        @Query("object_id") objectId: String?,
        @Query("phrase") phrase: String
    ) : Response<ProxyRecommendationsResponse>

    /**
     * Returns the list envelope, with the same credential query parameters as getMeetings.
     */
    @GET("/{version}/registrations/{event_code}")
    suspend fun getRegistrations(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
    ): Response<ProxyRegistrationGetResponse>

    /**
     * Takes no credentials, only the date query, which is sent exactly as the caller formats it.
     */
    @GET("/{version}/session_status/{event_code}")
    suspend fun getSessionStatuses(
        @Path("version") version: String,
        @Path("event_code") eventcode: String,
        @Query("date") date: String
    ) : Response<ProxySessionStatusResponse>

    /**
     * There is no leading slash and v1 is fixed, so this resolves against the base URL including
     * its path and ignores the version used elsewhere.
     */
    @GET("v1/websurveys/{event_code}")
    suspend fun getWebSurveys(
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String
    ) : Response<ProxyWebSurveyResponse>

    /**
     * The auth body goes through the converter, while version and event code still come from the
     * path.
     */
    @POST("/{version}/auth/{event_code}")
    suspend fun login(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body body: ProxyAuthRequestBody
    ) : Response<ProxyAuthResponse>

    /**
     * action becomes the last path segment, and Retrofit URL-encodes path values by default, so a
     * slash inside it is escaped rather than adding a segment.
     */
    @PUT("/{version}/registrations/{event_code}/{action}")
    suspend fun putRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Path("action") action: String,
        @Body body: ProxyRegistrationRequest
    ) : Response<ProxyRegistrationResponse>

    /**
     * The body comes before the path parameter, but Retrofit binds arguments by annotation, not
     * position. Like getWebSurveys, this is a relative path with a fixed v1.
     */
    @POST("v1/contact_me/{event_code}")
    suspend fun submitContactMe(
        @Body body: ProxySubmitContactMeRequest,
        @Path("event_code") eventCode: String
    ) : Response<ProxySubmitContactMeResponse>

    /**
     * Follows the same version and event path pattern as login, with the favorites body serialized
     * by the converter.
     */
    @POST("/{version}/favs/{event_code}")
    suspend fun syncFavorites(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body body: ProxyFavsRequestBody
    ) : Response<ProxyFavsResponse>
}
