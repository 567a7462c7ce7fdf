/*
 * Fetches the survey sync response and turns it into a RemoteSurveyResult. The Retrofit client is
 * built once per instance, and each fetch creates the API proxy. A response with a data block maps
 * to Success and one without maps to Error. Every failure, including a null hit by a !! assertion
 * during mapping, is emitted as Error instead of an error signal.
 */
package com.pritelor.library.feature.surveys.data.survey.remote

import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A [RemoteDataSource] backed by the remote survey sync API
 */
internal class EbRemoteDataSource(
        private val surveyItemTransformer: SurveyItemTransformer,
        okHttpClient: OkHttpClient,
        baseUrl: String
) : RemoteDataSource {
    private val retrofit =
            Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()

    override fun fetchSurveys(version: String?): Flowable<RemoteSurveyResult> {
        val api = retrofit.create(SurveysSyncApi::class.java)
        // An empty or null version becomes null, which Retrofit omits from the query, so "" and
        // null both send no data_version parameter.
        return api.syncSurveysV1(version.takeUnless { it.isNullOrEmpty() })
                .flatMap { response ->
                    val data = response.data
                    if (data != null) {
                        val dataVersion = data.dataVersion
                        // Mapping runs inside Flowable.create, so a NullPointerException from a
                        // missing field is delivered as onError and then becomes Error through
                        // onErrorReturn. Every survey gets the response's dataVersion, and each
                        // link is tagged with its parent survey's id.
                        Flowable.create<RemoteSurveyResult>({ source ->
                            val surveys = data.surveys!!.map { it.toSurvey(dataVersion, surveyItemTransformer) }
                            val rawLinks = data.surveys!!.flatMap { s -> s.links!!.map { it.toLink(s.id!!) } }
                            source.onNext(RemoteSurveyResult.Success(dataVersion, rawLinks, surveys))
                            source.onComplete()
                        }, BackpressureStrategy.BUFFER)
                    } else {
                        Flowable.just<RemoteSurveyResult>(
                                RemoteSurveyResult.Error(IllegalArgumentException("No data in survey sync response"))
                        )
                    }
                }
                .onErrorReturn { error ->
                    RemoteSurveyResult.Error(error)
                }
    }
}
