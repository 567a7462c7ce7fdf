package com.pritelor.library.feature.surveys.data.survey

/**
 * A survey item that only shows a text (a heading between questions).
 */
data class TitleItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    private val active: Boolean
) : SurveyItem {
    override val isActive: Boolean
        get() {
            return active
        }
}
