/*
 * Retrofit declarations for three v2 endpoints relative to the configured base URL: the current
 * member, their email address, and posting a share. Responses come through the Gson and RxJava
 * adapters.
 */
package com.pritelor.integration.linkedin.data

import com.pritelor.integration.linkedin.data.entities.Person
import com.pritelor.integration.linkedin.data.entities.ShareUrl
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface LinkedInApiV2 {

    @GET("v2/me")
    fun getMe(
        @Query("projection") projection: String?
    ): Single<Person>

    /**
     * Defaults fix the query to the member's own addresses with the handle expanded, so callers
     * pass no arguments.
     */
    @GET("v2/emailAddress")
    fun getEmail(
        @Query("q") format: String = "members",
        @Query("projection") projection: String = "(elements*(handle~))"
    ): Single<JsonObject>

    @Headers("Content-Type: application/json")
    @POST("v2/ugcPosts")
    fun sharePost(
        @Body share: ShareUrl
    ): Completable
}
