package com.pritelor.library.feature.surveys.view.model

/**
 * The submit row of a survey, for the survey answered for [linkedObjects].
 */
data class SurveySubmitViewModel(
    val surveyId: String,
    val linkedObjects: List<LinkedObjectViewModel>,
    val buttonText: String,
    val enabled: Boolean
) : SurveyItemViewModel
