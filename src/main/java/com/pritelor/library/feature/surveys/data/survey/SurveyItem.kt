package com.pritelor.library.feature.surveys.data.survey

/**
 * One item of a survey, in the survey's order.
 */
interface SurveyItem {
    val id: String
    val title: String
    val externalId: String?
    val isActive: Boolean
}
