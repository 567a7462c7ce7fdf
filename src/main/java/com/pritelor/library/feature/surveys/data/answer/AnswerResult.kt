/*
 * Outcome of an answer operation: the survey answers on success, or an optional cause on error.
 */
package com.pritelor.library.feature.surveys.data.answer

sealed class AnswerResult {
    data class Success(val surveyAnswers: List<SurveyAnswer>) : AnswerResult()
    data class Error(val reason: Throwable?) : AnswerResult()
}
