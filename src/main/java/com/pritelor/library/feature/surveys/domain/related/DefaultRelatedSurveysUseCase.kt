package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyResultDTO
import com.pritelor.library.feature.surveys.domain.SurveyUseCase

import io.reactivex.Observable

/**
 * Loads the surveys linked to an object: a [SurveyLinkFactory] builds the link for the object
 * (the survey type is the object's type, e.g. "session"), then the [SurveyUseCase] fetches the
 * surveys of that link.
 */
class DefaultRelatedSurveysUseCase(
    private val surveyUseCase: SurveyUseCase,
    private val surveyLinkFactory: SurveyLinkFactory = DirectSurveyLinkFactory()
) : RelatedSurveysUseCase {

    override fun fetchRelatedSurveys(linkedObjectDTO: LinkedObjectDTO): Observable<SurveyResultDTO> {
        return surveyLinkFactory.createSurveyLink(linkedObjectDTO.type, linkedObjectDTO)
            .flatMap { link -> surveyUseCase.fetchSurveys(link, listOf(linkedObjectDTO)) }
    }
}
