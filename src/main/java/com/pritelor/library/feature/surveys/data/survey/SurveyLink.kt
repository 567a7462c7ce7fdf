/*
 * Holds the link and survey type, an optional linked object and an optional parent, used to query
 * linked surveys.
 */
package com.pritelor.library.feature.surveys.data.survey

import com.pritelor.library.feature.surveys.data.LinkedObject

data class SurveyLink(
    val linkType: String,
    val surveyType: String,
    val linkedObject: LinkedObject?,
    val linkParent: String?
)
