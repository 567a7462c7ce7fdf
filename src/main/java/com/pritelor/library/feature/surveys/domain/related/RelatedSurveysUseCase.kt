package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyResultDTO

import io.reactivex.Observable

/**
 * Use Case that loads Surveys related to some object.
 */
interface RelatedSurveysUseCase {

    /**
     * Emits survey results tied to the given linked object, as an observable stream.
     */
    fun fetchRelatedSurveys(linkedObjectDTO: LinkedObjectDTO): Observable<SurveyResultDTO>

}
