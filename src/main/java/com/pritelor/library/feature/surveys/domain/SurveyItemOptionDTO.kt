/*
 * Immutable selectable option for a question; externalId may be absent.
 */
package com.pritelor.library.feature.surveys.domain

data class SurveyItemOptionDTO(
  val id: String,
  val text: String,
  val externalId: String?
)
