/*
 * Abstraction for producing a SurveyLinkDTO from a survey type and a linked object, delivered as
 * an Observable.
 */
package com.pritelor.library.feature.surveys.domain.related

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyLinkDTO

import io.reactivex.Observable

interface SurveyLinkFactory {

    fun createSurveyLink(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO>
}
