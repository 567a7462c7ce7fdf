/*
 * Serves surveys by fetching them remotely from the last stored version, saving them locally and
 * then storing the new version, while linked surveys come only from local storage. Remote results
 * split into an error branch and a success branch. Errors pass through as SurveyResult.Error. A
 * success is written to the local source before the version is saved, so the version moves forward
 * only after the surveys are stored.
 */
package com.pritelor.library.feature.surveys.data.survey

import com.pritelor.library.feature.surveys.data.SurveyVersionPersistence
import com.pritelor.library.feature.surveys.data.survey.remote.RemoteDataSource
import com.pritelor.library.feature.surveys.data.survey.remote.RemoteSurveyResult
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer

internal class DefaultSurveyRepository(
    private val localDataSource: SurveyDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val versionPersistence: SurveyVersionPersistence,
    private val remoteEnabled: Boolean
) : SurveyRepository {

    override fun getSurveys(): Flowable<SurveyResult> =
        versionPersistence.getSurveyVersion()
            .toFlowable()
            .flatMap { version ->
                if (remoteEnabled) remoteDataSource.fetchSurveys(if (version.isEmpty()) null else version)
                else Flowable.empty()
            }
            .compose(handleRemote())

    override fun getLinkedSurveys(link: SurveyLink): Flowable<SurveyResult> =
        localDataSource.getSurveys(link)

    private fun handleRemote(): FlowableTransformer<RemoteSurveyResult, SurveyResult> {
        return FlowableTransformer { upstream ->
            // Shared source connects once both the error and the success stream have subscribed
            val shared = upstream.publish().autoConnect(2)
            Flowable.merge(
                shared.filter { it is RemoteSurveyResult.Error }
                    .ofType(RemoteSurveyResult.Error::class.java).flatMap(::handleRemoteError),
                shared.filter { it is RemoteSurveyResult.Success }
                    .ofType(RemoteSurveyResult.Success::class.java).flatMap(::handleRemoteSuccess)
            )
        }
    }

    private fun handleRemoteError(error: RemoteSurveyResult.Error): Flowable<SurveyResult> =
        Flowable.just(SurveyResult.Error(error.reason))

    private fun handleRemoteSuccess(
        remoteResult: RemoteSurveyResult.Success
    ): Flowable<SurveyResult> =
        localDataSource.saveSurveys(remoteResult.links, remoteResult.surveys)
            .flatMap { localResult ->
                when (localResult) {
                    is SurveyResult.Success -> versionPersistence.saveSurveyVersion(remoteResult.version)
                        .toFlowable<SurveyResult>()
                        .defaultIfEmpty(localResult)
                        .onErrorReturnItem(SurveyResult.Error(Throwable("Unable to save version")))
                    is SurveyResult.Error -> Flowable.just<SurveyResult>(localResult)
                }
            }
}
