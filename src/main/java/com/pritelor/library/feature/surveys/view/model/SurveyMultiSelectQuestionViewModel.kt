package com.pritelor.library.feature.surveys.view.model

/**
 * A question answered by picking any of its options.
 */
data class SurveyMultiSelectQuestionViewModel(
    override val questionId: String,
    override val title: String,
    val options: List<SurveyItemOptionViewModel>,
    override val answer: MultiSelectQuestionAnswerViewModel
) : SurveyQuestionItemViewModel<List<String>, MultiSelectQuestionAnswerViewModel>
