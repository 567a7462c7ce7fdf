package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject

/**
 * Model that holds all answers and the original linked data.
 *
 * @property surveyId of the survey that has been answered.
 * @property linkedObjects that were attached to the survey when answered.
 * @property answers for each survey item in the survey that is answered.
 * @property submitted boolean value to indicate if this answer has been submitted.
 */
data class SurveyAnswer(
    val surveyId: String,
    val linkedObjects: List<LinkedObject>,
    val submitted: Boolean,
    val answers: List<Answer<*>>
)
