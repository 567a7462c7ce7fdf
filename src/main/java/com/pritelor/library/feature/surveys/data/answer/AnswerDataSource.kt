/*
 * Contract for saving one answer, loading answers by survey and linked objects, and caching a
 * whole survey answer, each reported as a Flowable of results.
 */
package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject

import io.reactivex.Flowable

interface AnswerDataSource {
    fun saveAnswer(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ): Flowable<SaveAnswerResult>

    fun loadAnswers(
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Flowable<AnswerResult>

    fun cacheSurveyAnswer(surveyAnswer: SurveyAnswer): Flowable<AnswerResult>
}
