package com.pritelor.library.feature.surveys.view.model

/**
 * A question answered with free text.
 */
data class SurveyTextQuestionViewModel(
    override val questionId: String,
    override val title: String,
    override val answer: TextQuestionAnswerViewModel
) : SurveyQuestionItemViewModel<String, TextQuestionAnswerViewModel>
