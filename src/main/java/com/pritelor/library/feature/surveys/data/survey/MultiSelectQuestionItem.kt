/*
 * Describes a survey question carrying a list of options, exposing its private active flag through
 * SurveyQuestionItem's isActive.
 */
package com.pritelor.library.feature.surveys.data.survey

data class MultiSelectQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    private val active: Boolean,
    val options: List<SurveyItemOption>
) : SurveyQuestionItem {
    override val isActive: Boolean
        get() {
            return active
        }
}
