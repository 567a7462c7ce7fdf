/*
 * Converts data-layer survey items and their saved answers into domain DTOs. toItemDTO is the
 * public entry point and passes question items to createQuestionItemDTO. That method picks a
 * branch for each question type and builds an answer DTO tagged with the survey id and linked
 * objects. It also copies the item's options. Any other item kind, or question subtype without a
 * branch, yields null.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import com.pritelor.library.feature.surveys.data.survey.MultiSelectQuestionItem
import com.pritelor.library.feature.surveys.data.survey.RatingQuestionItem
import com.pritelor.library.feature.surveys.data.survey.SingleSelectQuestionItem
import com.pritelor.library.feature.surveys.data.survey.SurveyItem
import com.pritelor.library.feature.surveys.data.survey.SurveyQuestionItem
import com.pritelor.library.feature.surveys.data.survey.TextQuestionItem
import com.pritelor.library.feature.surveys.data.survey.TrueFalseQuestionItem
import com.pritelor.library.feature.surveys.domain.answer.MultiSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.RatingQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.SingleSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TextQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TrueFalseQuestionAnswerDTO

open class SurveyItemDTOTransformer {

  private fun createQuestionItemDTO(
    surveyId: String,
    linkedObjects: List<LinkedObjectDTO>,
    item: SurveyQuestionItem,
    answer: Answer<*>?
  ): SurveyQuestionItemDTO<*>? {
    // If the answer's runtime type does not match the question, such as a NumberAnswer on a text
    // question, its answerId is still passed on but the safe cast turns the value into null.
    return when (item) {
      is TextQuestionItem -> {
        val answerDTO = TextQuestionAnswerDTO(
          surveyId, linkedObjects,
          item.id, answer?.answerId, answer?.let { it as? StringAnswer }?.value
        )
        TextQuestionItemDTO(item.id, item.title, answerDTO)
      }
      is SingleSelectQuestionItem -> {
        val answerDTO = SingleSelectQuestionAnswerDTO(
          surveyId, linkedObjects,
          item.id, answer?.answerId, answer?.let { it as? StringAnswer }?.value
        )
        // Each option is copied field by field into a new list; externalId may be null.
        val options = item.options.mapTo(ArrayList()) {
          SurveyItemOptionDTO(it.id, it.text, it.externalId)
        }
        SingleSelectQuestionItemDTO(item.id, item.title, options, answerDTO)
      }
      is MultiSelectQuestionItem -> {
        val answerDTO = MultiSelectQuestionAnswerDTO(
          surveyId, linkedObjects,
          item.id, answer?.answerId, answer?.let { it as? ArrayAnswer }?.value ?: emptyList()
        )
        val options = item.options.mapTo(ArrayList()) {
          SurveyItemOptionDTO(it.id, it.text, it.externalId)
        }
        MultiSelectQuestionItemDTO(item.id, item.title, options, answerDTO)
      }
      is RatingQuestionItem -> {
        val answerDTO = RatingQuestionAnswerDTO(
          surveyId, linkedObjects,
          item.id, answer?.answerId, answer?.let { (it as? NumberAnswer)?.value }
        )
        // The default is clamped into the rating range: with minValue 1, maxValue 5 and default 9,
        // defaultValue becomes 5. A null default stays null. coerceIn throws if minValue is
        // greater than maxValue.
        val defaultValue = item.default?.coerceIn(item.minValue, item.maxValue)
        RatingQuestionItemDTO(
          item.id, item.title, answerDTO,
          item.minValue, item.minText, item.maxValue,
          item.maxText, defaultValue, item.increment
        )
      }
      is TrueFalseQuestionItem -> {
        val answerDTO = TrueFalseQuestionAnswerDTO(
          surveyId, linkedObjects,
          item.id, answer?.answerId, answer?.let { it as? StringAnswer }?.value
        )
        val options = item.options.mapTo(ArrayList()) {
          SurveyItemOptionDTO(it.id, it.text, it.externalId)
        }
        TrueFalseQuestionItemDTO(item.id, item.title, options, answerDTO)
      }
      else -> null
    }
  }

  /**
   * Open so subclasses can cover more item kinds; non-question items return null here.
   */
  open fun toItemDTO(
    surveyId: String,
    linkedObjects: List<LinkedObjectDTO>,
    surveyItem: SurveyItem,
    answer: Answer<*>?
  ): SurveyItemDTO? {
    return when (surveyItem) {
      is SurveyQuestionItem -> createQuestionItemDTO(surveyId, linkedObjects, surveyItem, answer)
      else -> null
    }
  }
}
