package com.pritelor.library.feature.surveys.view.model

/**
 * A question answered by picking true or false.
 */
data class SurveyTrueFalseQuestionViewModel(
    override val questionId: String,
    override val title: String,
    val options: List<SurveyItemOptionViewModel>,
    override val answer: TrueFalseQuestionAnswerViewModel
) : SurveyQuestionItemViewModel<String, TrueFalseQuestionAnswerViewModel>
