package com.pritelor.library.feature.surveys.view.model

/**
 * Model representation of a survey item option.
 */
data class SurveyItemOptionViewModel(
    val id: String,
    val text: String
)
