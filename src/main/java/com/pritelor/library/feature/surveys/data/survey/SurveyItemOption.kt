package com.pritelor.library.feature.surveys.data.survey

/**
 * One choice of a select or true/false question. externalId may be null.
 */
data class SurveyItemOption(
    val id: String,
    val text: String,
    val externalId: String?
)
