/*
 * Streams survey results, either all surveys or those tied to a SurveyLink.
 */
package com.pritelor.library.feature.surveys.data.survey

import io.reactivex.Flowable

interface SurveyRepository {
    fun getSurveys(): Flowable<SurveyResult>

    fun getLinkedSurveys(link: SurveyLink): Flowable<SurveyResult>
}
