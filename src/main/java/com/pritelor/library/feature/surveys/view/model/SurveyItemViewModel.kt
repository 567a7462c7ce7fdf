package com.pritelor.library.feature.surveys.view.model

/**
 * Interface that represents all types of survey items.
 */
interface SurveyItemViewModel
