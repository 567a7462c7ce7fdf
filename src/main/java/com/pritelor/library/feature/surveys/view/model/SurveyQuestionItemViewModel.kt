package com.pritelor.library.feature.surveys.view.model

/**
 * A survey row that asks a question and holds its current answer.
 *
 * @param T The answer's value type
 * @param A The answer view model type
 */
interface SurveyQuestionItemViewModel<out T, out A : AnswerViewModel<T>> : SurveyItemViewModel {
    /** The id of the survey item this question shows. */
    val questionId: String
    val title: String
    val answer: A
}
