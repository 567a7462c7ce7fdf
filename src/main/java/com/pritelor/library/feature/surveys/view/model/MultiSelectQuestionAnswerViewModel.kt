package com.pritelor.library.feature.surveys.view.model

/**
 * Multi select question answer view model.
 */
data class MultiSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: List<String>?
) : AnswerViewModel<List<String>>
