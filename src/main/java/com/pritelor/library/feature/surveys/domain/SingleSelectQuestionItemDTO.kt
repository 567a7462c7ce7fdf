/*
 * Has the same shape as the multi-select item, but its answer wraps one nullable string instead of
 * a list.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class SingleSelectQuestionItemDTO(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionDTO>,
    override val answer: AnswerDTO<String?>
) : SurveyQuestionItemDTO<String?>
