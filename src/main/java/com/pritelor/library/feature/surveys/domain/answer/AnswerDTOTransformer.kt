/*
 * Converts the domain answer DTOs into data-layer Answer objects for storage. Text, single-select
 * and true/false DTOs become a StringAnswer, multi-select becomes an ArrayAnswer and rating
 * becomes a NumberAnswer, each built from surveyItemId, answerId and the non-null value. surveyId
 * and linkedObjects are not copied, because the save use case passes them to the repository
 * itself. A null value or any other AnswerDTO implementation gives null, which the caller turns
 * into an error result.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer

class AnswerDTOTransformer {

    /**
     * Returns null instead of throwing, so the caller reports a missing value or an unknown DTO
     * type.
     */
    fun toAnswer(answerDTO: AnswerDTO<*>): Answer<*>? {
        return when (answerDTO) {
            is TextQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    StringAnswer(
                        answerDTO.surveyItemId,
                        answerDTO.answerId,
                        answerDTO.value!!
                    )
                } else {
                    null
                }
            }

            is SingleSelectQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    StringAnswer(
                        answerDTO.surveyItemId,
                        answerDTO.answerId,
                        answerDTO.value!!
                    )
                } else {
                    null
                }
            }

            is MultiSelectQuestionAnswerDTO -> {
                // An empty list is not null, so it still converts to an ArrayAnswer.
                if (answerDTO.value != null) {
                    ArrayAnswer(
                        answerDTO.surveyItemId,
                        answerDTO.answerId,
                        answerDTO.value!!
                    )
                } else {
                    null
                }
            }

            is RatingQuestionAnswerDTO -> {
                if (answerDTO.value != null) {
                    val number: Int? = answerDTO.value
                    if (number != null) {
                        number.toInt()
                        NumberAnswer(
                            answerDTO.surveyItemId,
                            answerDTO.answerId,
                            answerDTO.value!!
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            is TrueFalseQuestionAnswerDTO -> {
                // The true/false value stays a string and is not converted to a Boolean.
                if (answerDTO.value != null) {
                    StringAnswer(
                        answerDTO.surveyItemId,
                        answerDTO.answerId,
                        answerDTO.value!!
                    )
                } else {
                    null
                }
            }

            else -> { null }
        }
    }
}
