package com.pritelor.library.feature.surveys.view.model

/**
 * A question answered with a value from [min] to [max], labelled [minLabel] and [maxLabel].
 * defaultValue and increment may be null.
 */
data class SurveyRatingQuestionViewModel(
    override val questionId: String,
    override val title: String,
    override val answer: RatingQuestionAnswerViewModel,
    val min: Int,
    val minLabel: String,
    val max: Int,
    val maxLabel: String,
    val defaultValue: Int?,
    val increment: Int?
) : SurveyQuestionItemViewModel<Int, RatingQuestionAnswerViewModel>
