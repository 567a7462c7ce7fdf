/*
 * Retrofit interface for the v4 public attendees API that posts a login request as JSON to ask for
 * a magic-link email.
 */
package com.pritelor.api

import com.pritelor.auth.data.remote.EBSendLoginEmailRequest
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The v4 API
 */
interface EventbaseV4Api {

    /**
     * The token goes in the g-recaptcha-response header, and Retrofit leaves out a null header;
     * Void means only the response status is read.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("v4/public/attendees/magic-link")
    fun sendMagicLinkEmail(
            @Body body: EBSendLoginEmailRequest,
            @Header("g-recaptcha-response") token: String?):
            Single<Response<Void>>

}
