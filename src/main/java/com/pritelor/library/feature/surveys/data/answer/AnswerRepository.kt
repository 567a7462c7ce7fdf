/*
 * Contract for per-answer saves and loads, plus syncAnswers, which takes no input, and
 * submitAnswers, which sends a list of survey answers; every operation reports through a Flowable.
 */
package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject

import io.reactivex.Flowable

interface AnswerRepository {
    fun saveAnswer(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ): Flowable<SaveAnswerResult>

    fun syncAnswers(): Flowable<AnswerResult>

    fun submitAnswers(surveyAnswers: List<SurveyAnswer>): Flowable<AnswerResult>
    fun loadAnswers(
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Flowable<AnswerResult>
}
