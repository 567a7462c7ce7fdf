package com.pritelor.library.feature.surveys.view.model

/**
 * An [AnswerViewModel] for true/false questions
 */
data class TrueFalseQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?
) : AnswerViewModel<String>
