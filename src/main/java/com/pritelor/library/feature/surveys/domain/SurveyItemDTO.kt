/*
 * Sets the id and title that each implementing survey item must expose.
 */
package com.pritelor.library.feature.surveys.domain

interface SurveyItemDTO {
    val id: String
    val title: String
}
