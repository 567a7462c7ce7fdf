package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import io.reactivex.Flowable

/**
 * Remote data source for syncing and loading answers
 */
interface AnswerRemoteDataSource {

    /**
     * Syncs answers
     * @param surveys a list of survey answers to sync
     * @param dataVersion is the data version.
     * @return a result representing the current sync status
     */
    fun syncAnswers(surveys: List<SurveyAnswer>, dataVersion: String?): Flowable<AnswerRemoteSurveyResult>

    /**
     * Downloads the answers for given survey id
     * @param surveyId the id of survey to download it's answers
     * @return a result representing the current download status
     */
    fun fetchAnswers(dataVersion: String?): Flowable<AnswerRemoteSurveyResult>
}
