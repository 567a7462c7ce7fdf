/*
 * Models a question with several options whose answer wraps a nullable list of strings, so null
 * and an empty list stay distinct.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class MultiSelectQuestionItemDTO(
        override val id: String,
        override val title: String,
        val options: List<SurveyItemOptionDTO>,
        override val answer: AnswerDTO<List<String>?>
) : SurveyQuestionItemDTO<List<String>?>
