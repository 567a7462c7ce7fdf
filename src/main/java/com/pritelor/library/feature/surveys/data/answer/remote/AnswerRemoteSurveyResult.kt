package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer

/**
 * This aims to represent the result of loading answers by sealed class implementations
 */
sealed class AnswerRemoteSurveyResult {

    /**
     * Holds the loaded [surveys] and their data [version]
     */
    data class Success(val version: String?, val surveys: List<SurveyAnswer>) : AnswerRemoteSurveyResult()

    /**
     * Indicates that a failure has occurred
     */
    data class Error(val reason: Throwable) : AnswerRemoteSurveyResult()
}
