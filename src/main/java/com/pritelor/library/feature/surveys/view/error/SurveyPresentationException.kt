package com.pritelor.library.feature.surveys.view.error

/**
 * Exception for survey presentation errors.
 */
data class SurveyPresentationException(
    override val message: String,
    override val cause: Throwable?
) : Exception(message, cause)
