/*
 * Free-text question; its answer value is a nullable string, null when unanswered.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class TextQuestionItemDTO(
  override val id: String,
  override val title: String,
  override val answer: AnswerDTO<String?>
) : SurveyQuestionItemDTO<String?>
