package com.pritelor.library.feature.surveys.view.model

/**
 * A question answered by picking one of its options.
 */
data class SurveySingleSelectQuestionViewModel(
    override val questionId: String,
    override val title: String,
    val options: List<SurveyItemOptionViewModel>,
    override val answer: SingleSelectQuestionAnswerViewModel
) : SurveyQuestionItemViewModel<String, SingleSelectQuestionAnswerViewModel>
