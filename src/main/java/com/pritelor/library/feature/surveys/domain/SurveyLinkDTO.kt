/*
 * Request key for fetching surveys; linked object and parent are optional.
 */
package com.pritelor.library.feature.surveys.domain

data class SurveyLinkDTO(
  val linkType: String,
  val surveyType: String,
  val linkedObject: LinkedObjectDTO? = null,
  val linkParent: String? = null
)
