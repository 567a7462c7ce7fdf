/*
 * Describes a rating question whose nullable Int answer is framed by minValue and maxValue,
 * labelled by minText and maxText. The default and increment may be null.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class RatingQuestionItemDTO(
    override val id: String,
    override val title: String,
    override val answer: AnswerDTO<Int?>,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int?,
    val increment: Int?
) : SurveyQuestionItemDTO<Int?>
