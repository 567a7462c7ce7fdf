package com.pritelor.library.feature.surveys.data.survey

/**
 * A question answered by picking one of its options.
 */
data class SingleSelectQuestionItem(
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
