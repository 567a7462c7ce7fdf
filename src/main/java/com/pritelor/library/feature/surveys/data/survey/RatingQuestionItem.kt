/*
 * Describes a survey question with a numeric range from minValue to maxValue, each with a label,
 * plus an optional default and increment. isActive returns the private active flag.
 */
package com.pritelor.library.feature.surveys.data.survey

data class RatingQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    private val active: Boolean,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int?,
    val increment: Int?
) : SurveyQuestionItem {
    override val isActive: Boolean
        get() {
            return active
        }
}
