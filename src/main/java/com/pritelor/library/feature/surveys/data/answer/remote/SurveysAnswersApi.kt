/*
 * Declares the Retrofit endpoints for survey answers. A POST uploads an AnswersSyncRequest as
 * JSON, and a GET takes an optional data_version query. Both return AnswersSyncResponse.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

internal interface SurveysAnswersApi {

    @POST("/v1/surveys/answers")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun postSurveyAnswersV1(@Body body: AnswersSyncRequest): Flowable<AnswersSyncResponse>

    @GET("/v1/surveys/answers")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getSurveyAnswersV1(@Query("data_version") dataVersion: String?): Flowable<AnswersSyncResponse>
}
