/*
 * Common shape of question DTOs, pairing an item with its typed answer.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

interface SurveyQuestionItemDTO<T> : SurveyItemDTO {
    val answer: AnswerDTO<T>
}
