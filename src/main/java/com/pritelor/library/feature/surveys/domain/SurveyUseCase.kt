/*
 * Contract for streaming survey results for a link and its linked objects.
 */
package com.pritelor.library.feature.surveys.domain

import io.reactivex.Observable

interface SurveyUseCase {
  fun fetchSurveys(surveyLink: SurveyLinkDTO, linkedObjects: List<LinkedObjectDTO>): Observable<SurveyResultDTO>
}
