/*
 * Declares the GET to v1/surveys/sync, sending the caller's version as data_version and emitting
 * the parsed SurveysSyncResponse.
 */
package com.pritelor.library.feature.surveys.data.survey.remote

import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * API for the sync process of surveys
 */
internal interface SurveysSyncApi {

    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("v1/surveys/sync")
    fun syncSurveysV1(@Query("data_version") version: String?): Flowable<SurveysSyncResponse>
}
