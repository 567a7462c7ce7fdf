package com.pritelor.library.feature.surveys.data.survey

import io.reactivex.Flowable

/**
 * A store of surveys.
 */
interface SurveyDataSource {
    /** Saves [surveys] and [links], emitting the result. */
    fun saveSurveys(links: List<Link>, surveys: List<Survey>): Flowable<SurveyResult>

    /** Emits the surveys that [surveyLink] selects. */
    fun getSurveys(surveyLink: SurveyLink): Flowable<SurveyResult>
}
