package com.pritelor.library.feature.surveys.data.survey

/**
 * externalId may be null. The item's choices are in options.
 */
data class MultiSelectQuestionItem(
    override val id: String,
    override val title: String,
    val externalId: String?,
    val active: Boolean,
    val options: List<SurveyItemOption>
) : SurveyQuestionItem
