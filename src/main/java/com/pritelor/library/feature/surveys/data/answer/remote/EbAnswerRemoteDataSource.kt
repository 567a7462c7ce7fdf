/*
 * Sends and fetches survey answers over HTTP through Retrofit and RxJava 2, with a Gson instance
 * that handles Answer through its own type adapter. Both calls build a SurveysAnswersApi from the
 * shared Retrofit instance and map the response body into an AnswerRemoteSurveyResult. Any failure
 * becomes an Error item rather than an error signal, so callers get one outcome per response.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Flowable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class EbAnswerRemoteDataSource(okHttpClient: OkHttpClient, baseUrl: String) :
    AnswerRemoteDataSource {

    /**
     * Registering the adapter here routes every Answer in requests and responses through
     * AnswerJsonTypeAdapter instead of Gson's default reflection.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Answer::class.java, AnswerJsonTypeAdapter())
        .create()

    private val retrofit: Retrofit =
        Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()

    override fun syncAnswers(
        surveyAnswers: List<SurveyAnswer>,
        dataVersion: String?
    ): Flowable<AnswerRemoteSurveyResult> {
        // The version is sent exactly as given, unlike fetchAnswers, which turns an empty string
        // into null.
        val request = AnswersSyncRequest(dataVersion, surveyAnswers.map { it.toAnswerRequestSurvey() })
        return retrofit.create(SurveysAnswersApi::class.java)
            .postSurveyAnswersV1(request)
            .flatMap(::toAnswerRemoteSurveyResult)
            .onErrorReturn(::handleError)
    }

    override fun fetchAnswers(dataVersion: String?): Flowable<AnswerRemoteSurveyResult> {
        return retrofit.create(SurveysAnswersApi::class.java)
            .getSurveyAnswersV1(if (dataVersion.isNullOrEmpty()) null else dataVersion)
            .flatMap(::toAnswerRemoteSurveyResult)
            .onErrorReturn(::handleError)
    }

    private fun handleError(e: Throwable): AnswerRemoteSurveyResult = AnswerRemoteSurveyResult.Error(e)

    /**
     * A response without data becomes an Error item. A null surveys list throws inside
     * Single.create, which passes it on as an error, and onErrorReturn then turns it into an
     * Error.
     */
    private fun toAnswerRemoteSurveyResult(
        response: AnswersSyncResponse
    ): Flowable<AnswerRemoteSurveyResult> =
        response.data?.let { data ->
            Single.create<AnswerRemoteSurveyResult> { emitter ->
                emitter.onSuccess(
                    AnswerRemoteSurveyResult.Success(
                        data.dataVersion,
                        data.surveys!!.map { it.toSurveyAnswer() }
                    )
                )
            }.toFlowable()
        } ?: errorFlow("No data in survey answer sync response")

    private fun errorFlow(reason: String): Flowable<AnswerRemoteSurveyResult> =
        Flowable.just(AnswerRemoteSurveyResult.Error(IllegalArgumentException(reason)))
}
