/*
 * A text question item whose active state comes from a private constructor value.
 */
package com.pritelor.library.feature.surveys.data.survey

data class TextQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    private val active: Boolean
) : SurveyQuestionItem {
    /**
     * Exposes the private active value through the interface property.
     */
    override val isActive: Boolean
        get() {
            return active
        }
}
