package com.pritelor.library.feature.surveys.view.model

/**
 * Single select question answer view model.
 */
data class SingleSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?
) : AnswerViewModel<String>
