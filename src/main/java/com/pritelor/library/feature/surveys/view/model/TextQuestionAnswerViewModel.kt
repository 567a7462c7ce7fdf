package com.pritelor.library.feature.surveys.view.model

/**
 * Text question answer view model.
 */
data class TextQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?
) : AnswerViewModel<String>
