/*
 * Implements SurveyLinkFactory by wrapping the given survey type and linked object in one
 * SurveyLinkDTO whose link type is the fixed value "entity".
 */
package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO

import io.reactivex.Observable

/**
 * Creates survey links directly.
 */
class DirectSurveyLinkFactory : SurveyLinkFactory {

    override fun createSurveyLink(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO> {
        // Nothing is looked up; the observable emits this single link on subscription and then
        // completes.
        return Observable.just(
            SurveyLinkDTO(
                linkType = "entity",
                surveyType = surveyType,
                linkedObject = linkedObjectDTO
            )
        )
    }

}
