/*
 * Outcome of a survey fetch: loaded surveys, or a failure cause that may be null.
 */
package com.pritelor.library.feature.surveys.domain

sealed class SurveyResultDTO {
  data class Success(
    val surveys: List<SurveyDTO>
  ) : SurveyResultDTO()
  data class Error(val reason: Throwable?) : SurveyResultDTO()
}
