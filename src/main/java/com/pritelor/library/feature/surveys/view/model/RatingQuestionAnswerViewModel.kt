package com.pritelor.library.feature.surveys.view.model

/**
 * Rating question answer view model.
 */
data class RatingQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: Int?
) : AnswerViewModel<Int>
