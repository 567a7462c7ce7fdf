/*
 * True/false question carrying its options; the answer value is a nullable string, null when
 * unanswered.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class TrueFalseQuestionItemDTO(
  override val id: String,
  override val title: String,
  val options: List<SurveyItemOptionDTO>,
  override val answer: AnswerDTO<String?>
) : SurveyQuestionItemDTO<String?>
