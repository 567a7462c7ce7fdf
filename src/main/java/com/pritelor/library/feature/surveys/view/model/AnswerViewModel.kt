package com.pritelor.library.feature.surveys.view.model

/**
 * Interface for implementing a question's answer view model.
 */
interface AnswerViewModel<out T> {
    /**
     * T matches each implementation's value type, for example Int for ratings.
     */
    val surveyId: String
    val linkedObjects: List<LinkedObjectViewModel>
    val surveyItemId: String
    val answerId: String?
}
