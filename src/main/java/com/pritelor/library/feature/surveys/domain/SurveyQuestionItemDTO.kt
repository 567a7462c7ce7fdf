package com.pritelor.library.feature.surveys.domain

/**
 * T is the answer's value type, String for text questions.
 */
interface SurveyQuestionItemDTO<T> : SurveyItemDTO
