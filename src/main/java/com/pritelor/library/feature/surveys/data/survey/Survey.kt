package com.pritelor.library.feature.surveys.data.survey

/**
 * A survey and its items. version is the sync data version the survey came with.
 */
data class Survey(
    val id: String,
    val title: String,
    val active: Boolean,
    val externalId: String?,
    val version: String?,
    val type: String,
    val linkType: String,
    val linkParent: String?,
    val visible: Boolean,
    val items: List<SurveyItem>
)
