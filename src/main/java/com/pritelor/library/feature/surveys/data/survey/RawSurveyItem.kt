package com.pritelor.library.feature.surveys.data.survey

/**
 * A survey item as it is stored: its options and parameters as JSON text. A
 * [SurveyItemTransformer] turns it into a [SurveyItem] and back.
 *
 * @property position The item's index in its survey
 */
data class RawSurveyItem(
    val id: String,
    val title: String,
    val type: String,
    val questionType: String?,
    val active: Boolean,
    val position: Int,
    val externalId: String?,
    val surveyId: String,
    val options: String?,
    val parameters: String?
)
