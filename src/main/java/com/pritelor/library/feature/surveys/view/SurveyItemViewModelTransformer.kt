/*
 * Converts survey data between the domain DTOs and the view models shown on the survey screen, in
 * both directions. toSurveyItemViewModels flattens whole surveys into one list of rows, using
 * toSurveyItemViewModel for each question and toSurveySubmitViewModel for the closing button.
 * toAnswerDTO, toSubmitDTO and toAnswerViewModel carry user edits back the other way, and
 * withAnswer places an edited answer into the row it belongs to. Each method has one branch for
 * each of the five question kinds, and every conversion passes linked object lists through toDTO
 * or toViewModel. The only state held is the screen config used for the button texts.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.surveys.SurveyScreenConfig
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.MultiSelectQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.RatingQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.SingleSelectQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.SurveyDTO
import com.pritelor.library.feature.surveys.domain.SurveyItemDTO
import com.pritelor.library.feature.surveys.domain.TextQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.TrueFalseQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.MultiSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.RatingQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.SingleSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TextQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TrueFalseQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.submit.SubmitDTO
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.MultiSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.RatingQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SingleSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyMultiSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySingleSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTitleViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTrueFalseQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.TextQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.TrueFalseQuestionAnswerViewModel

/**
 * screenConfig is read only for the two submit button texts, and nothing else is stored, so one
 * instance can convert any number of surveys.
 */
class SurveyItemViewModelTransformer(private val screenConfig: SurveyScreenConfig) {

    /**
     * Returns a copy of item holding answer when both refer to the same question, otherwise null.
     * A match needs equal surveyId, surveyItemId and linkedObjects, with the lists compared
     * element by element in order. answerId and value are not compared, which is what lets a new
     * value replace the old one.
     */
    fun withAnswer(
        item: SurveyItemViewModel,
        answer: AnswerViewModel<*>
    ): SurveyItemViewModel? {
        // Each branch uses the same three-field match and differs only in the row type it copies
        // and the answer type it casts to.
        return if (item is SurveyTextQuestionViewModel) {
            if (item.answer.surveyId == answer.surveyId &&
                item.answer.surveyItemId == answer.surveyItemId &&
                item.answer.linkedObjects == answer.linkedObjects
            ) {
                // If the ids match but the answer is of another kind, this cast throws
                // ClassCastException, so the answer must be the kind built for this question type;
                // the same holds in every branch below.
                item.copy(answer = answer as TextQuestionAnswerViewModel)
            } else {
                null
            }
        } else if (item is SurveySingleSelectQuestionViewModel) {
            if (item.answer.surveyId == answer.surveyId &&
                item.answer.surveyItemId == answer.surveyItemId &&
                item.answer.linkedObjects == answer.linkedObjects
            ) {
                item.copy(answer = answer as SingleSelectQuestionAnswerViewModel)
            } else {
                null
            }
        } else if (item is SurveyMultiSelectQuestionViewModel) {
            if (item.answer.surveyId == answer.surveyId &&
                item.answer.surveyItemId == answer.surveyItemId &&
                item.answer.linkedObjects == answer.linkedObjects
            ) {
                item.copy(answer = answer as MultiSelectQuestionAnswerViewModel)
            } else {
                null
            }
        } else if (item is SurveyRatingQuestionViewModel) {
            if (item.answer.surveyId == answer.surveyId &&
                item.answer.surveyItemId == answer.surveyItemId &&
                item.answer.linkedObjects == answer.linkedObjects
            ) {
                item.copy(answer = answer as RatingQuestionAnswerViewModel)
            } else {
                null
            }
        } else if (item is SurveyTrueFalseQuestionViewModel) {
            if (item.answer.surveyId == answer.surveyId &&
                item.answer.surveyItemId == answer.surveyItemId &&
                item.answer.linkedObjects == answer.linkedObjects
            ) {
                item.copy(answer = answer as TrueFalseQuestionAnswerViewModel)
            } else {
                null
            }
        } else {
            // Rows of any other type, including title and submit rows, give null.
            null
        }
    }

    /**
     * Builds the row for one question by copying its id and title and rebuilding its answer as a
     * view model; select and true/false questions also get their options converted. Unknown item
     * types return null, and toSurveyItemViewModels drops those rows.
     */
    fun toSurveyItemViewModel(
        surveyItemDTO: SurveyItemDTO
    ): SurveyItemViewModel? {
        return if (surveyItemDTO is TextQuestionItemDTO) {
            val answer = surveyItemDTO.answer
            SurveyTextQuestionViewModel(
                questionId = surveyItemDTO.id,
                title = surveyItemDTO.title,
                answer = TextQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toViewModel(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
                )
            )
        } else if (surveyItemDTO is SingleSelectQuestionItemDTO) {
            val answer = surveyItemDTO.answer
            SurveySingleSelectQuestionViewModel(
                questionId = surveyItemDTO.id,
                title = surveyItemDTO.title,
                options = surveyItemDTO.options.map {
                    // Options keep their order, and only id and text are carried over.
                    SurveyItemOptionViewModel(
                        id = it.id,
                        text = it.text
                    )
                },
                answer = SingleSelectQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toViewModel(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
                )
            )
        } else if (surveyItemDTO is MultiSelectQuestionItemDTO) {
            val answer = surveyItemDTO.answer
            SurveyMultiSelectQuestionViewModel(
                questionId = surveyItemDTO.id,
                title = surveyItemDTO.title,
                options = surveyItemDTO.options.map {
                    SurveyItemOptionViewModel(
                        id = it.id,
                        text = it.text
                    )
                },
                answer = MultiSelectQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toViewModel(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
                )
            )
        } else if (surveyItemDTO is RatingQuestionItemDTO) {
            val answer = surveyItemDTO.answer
            // Rating rows also carry the scale. minValue and maxValue become min and max, minText
            // and maxText become the labels, and default and increment pass through unchanged,
            // with no range check here.
            SurveyRatingQuestionViewModel(
                questionId = surveyItemDTO.id,
                title = surveyItemDTO.title,
                answer = RatingQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toViewModel(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
                ),
                min = surveyItemDTO.minValue,
                minLabel = surveyItemDTO.minText,
                max = surveyItemDTO.maxValue,
                maxLabel = surveyItemDTO.maxText,
                defaultValue = surveyItemDTO.default,
                increment = surveyItemDTO.increment
            )
        } else if (surveyItemDTO is TrueFalseQuestionItemDTO) {
            val answer = surveyItemDTO.answer
            SurveyTrueFalseQuestionViewModel(
                questionId = surveyItemDTO.id,
                title = surveyItemDTO.title,
                options = surveyItemDTO.options.map {
                    SurveyItemOptionViewModel(
                        id = it.id,
                        text = it.text
                    )
                },
                answer = TrueFalseQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toViewModel(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
                )
            )
        } else {
            null
        }
    }

    /**
     * The button text follows the submitted flag: true gives screenConfig.submittedTitle and false
     * gives submitButtonTitle. enabled is set to the same flag, and toSubmitDTO maps enabled back
     * to submitted, so a round trip keeps the flag.
     */
    fun toSurveySubmitViewModel(
        submitDTO: SubmitDTO
    ): SurveySubmitViewModel {
        return SurveySubmitViewModel(
            surveyId = submitDTO.surveyId,
            linkedObjects = toViewModel(
                submitDTO.linkedObjects
            ),
            buttonText = if (submitDTO.submitted) {
                screenConfig.submittedTitle
            } else {
                screenConfig.submitButtonTitle
            },
            enabled = submitDTO.submitted
        )
    }

    /**
     * Reverse of toAnswerViewModel. Each answer view model kind maps to the DTO of the same kind,
     * with surveyId, surveyItemId, answerId and value copied and linked objects converted by
     * toDTO. Any other kind gives null.
     */
    fun toAnswerDTO(
        answer: AnswerViewModel<*>
    ): AnswerDTO<*>? {
        return if (answer is TextQuestionAnswerViewModel) {
            TextQuestionAnswerDTO(
                surveyId = answer.surveyId,
                linkedObjects = toDTO(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else if (answer is SingleSelectQuestionAnswerViewModel) {
            SingleSelectQuestionAnswerDTO(
                surveyId = answer.surveyId,
                linkedObjects = toDTO(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else if (answer is MultiSelectQuestionAnswerViewModel) {
            MultiSelectQuestionAnswerDTO(
                surveyId = answer.surveyId,
                linkedObjects = toDTO(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else if (answer is RatingQuestionAnswerViewModel) {
            RatingQuestionAnswerDTO(
                surveyId = answer.surveyId,
                linkedObjects = toDTO(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else if (answer is TrueFalseQuestionAnswerViewModel) {
            TrueFalseQuestionAnswerDTO(
                surveyId = answer.surveyId,
                linkedObjects = toDTO(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else {
            null
        }
    }

    /**
     * Copies the same fields as toAnswerDTO, but in the other direction. The answers built inline
     * in toSurveyItemViewModel follow the same mapping.
     */
    fun toAnswerViewModel(answer: AnswerDTO<*>): AnswerViewModel<*>? {
        return if (answer is TextQuestionAnswerDTO) {
            TextQuestionAnswerViewModel(
                surveyId = answer.surveyId,
                linkedObjects = toViewModel(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else if (answer is SingleSelectQuestionAnswerDTO) {
            SingleSelectQuestionAnswerViewModel(
                surveyId = answer.surveyId,
                linkedObjects = toViewModel(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else if (answer is MultiSelectQuestionAnswerDTO) {
            MultiSelectQuestionAnswerViewModel(
                surveyId = answer.surveyId,
                linkedObjects = toViewModel(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else if (answer is RatingQuestionAnswerDTO) {
            RatingQuestionAnswerViewModel(
                surveyId = answer.surveyId,
                linkedObjects = toViewModel(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else if (answer is TrueFalseQuestionAnswerDTO) {
            TrueFalseQuestionAnswerViewModel(
                surveyId = answer.surveyId,
                linkedObjects = toViewModel(answer.linkedObjects),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value
            )
        } else {
            null
        }
    }

    /**
     * Flattens the surveys into one list in input order. Each survey contributes a title row, then
     * its converted items with unsupported ones dropped, then one submit row. For example, two
     * surveys with three supported items each, plus one unknown item in the second, give 1+3+1 +
     * 1+3+1 = 10 rows. An empty input gives an empty list.
     */
    fun toSurveyItemViewModels(
        surveys: List<SurveyDTO>
    ): List<SurveyItemViewModel> {
        val result = mutableListOf<SurveyItemViewModel>()
        surveys.forEach {
            val title =
                listOf<SurveyItemViewModel>(SurveyTitleViewModel(it.title))
            val items = it.items.mapNotNull { item ->
                toSurveyItemViewModel(item)
            }
            val submit =
                listOf<SurveyItemViewModel>(toSurveySubmitViewModel(it.submitDTO))
            // plus builds new lists, with the title first and the submit row last, so each
            // survey's rows stay together as one block in the result.
            val fullList = title.plus(items).plus(submit)
            result.addAll(fullList)
        }
        return result
    }

    /**
     * Copies each linked object's type and id in order, so an empty list gives an empty list;
     * toViewModel is the exact inverse.
     */
    fun toDTO(
        list: List<LinkedObjectViewModel>
    ): List<LinkedObjectDTO> {
        return list.map { LinkedObjectDTO(it.type, it.id) }
    }

    fun toViewModel(
        list: List<LinkedObjectDTO>
    ): List<LinkedObjectViewModel> {
        return list.map { LinkedObjectViewModel(it.type, it.id) }
    }

    /**
     * Carries enabled back as submitted, the inverse of the mapping in toSurveySubmitViewModel;
     * buttonText is not kept.
     */
    fun toSubmitDTO(
        viewModel: SurveySubmitViewModel
    ): SubmitDTO {
        return SubmitDTO(
            surveyId = viewModel.surveyId,
            linkedObjects = toDTO(viewModel.linkedObjects),
            submitted = viewModel.enabled
        )
    }
}
