package com.pritelor.library.feature.surveys.data.survey.remote

import io.reactivex.Flowable

/**
 * Fetches surveys from a remote data source
 */
internal interface RemoteDataSource {
    /**
     * Fetches surveys that have been made/modified/deleted after a certain version.
     * @param version the version to fetch any possible changes from.
     * @return a [Flowable] that emits a [RemoteSurveyResult].
     */
    fun fetchSurveys(version: String?): Flowable<RemoteSurveyResult>
}
