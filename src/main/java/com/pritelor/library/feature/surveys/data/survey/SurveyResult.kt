/*
 * A result is either a survey list or an error whose cause may be null.
 */
package com.pritelor.library.feature.surveys.data.survey

sealed class SurveyResult {
    data class Success(val surveys: List<Survey>) : SurveyResult()
    data class Error(val reason: Throwable?) : SurveyResult()
}
