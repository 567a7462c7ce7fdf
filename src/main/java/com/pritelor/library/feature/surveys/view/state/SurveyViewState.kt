/*
 * Immutable snapshot of the survey screen. Fields left unset default to false, an empty list or
 * null.
 */
package com.pritelor.library.feature.surveys.view.state

import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel

data class SurveyViewState(
    val login: Boolean = false,
    val loading: Boolean = false,
    val data: List<SurveyItemViewModel> = emptyList(),
    val error: Throwable? = null,
    val submitSuccess: Boolean = false
)
