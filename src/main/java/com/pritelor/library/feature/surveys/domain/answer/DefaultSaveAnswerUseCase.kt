/*
 * Saves one answer DTO. The transformer converts it, and the repository stores it under the DTO's
 * surveyId and linked objects. The repository's first result is then mapped to an AnswerResultDTO.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.SaveAnswerResult

import io.reactivex.Maybe

class DefaultSaveAnswerUseCase(
    private val answerRepository: AnswerRepository,
    private val answerTransformer: AnswerDTOTransformer
) : SaveAnswerUseCase {

    /**
     * Gives conversion failures a Throwable reason, matching repository errors.
     */
    private fun createError(message: String): AnswerResultDTO.Error {
        return AnswerResultDTO.Error(IllegalArgumentException(message))
    }

    override fun saveAnswer(answerDTO: AnswerDTO<*>): Maybe<AnswerResultDTO> {
        // Only the first element of the repository stream is used. If the stream completes with no
        // element, defaultIfEmpty also emits the invalid-answer error.
        return Maybe.just(answerDTO)
            .flatMap {
                // A null from the transformer becomes an empty Maybe, which skips the repository
                // call.
                answerTransformer.toAnswer(answerDTO)?.let { answer -> Maybe.just(answer) } ?: Maybe.empty()
            }
            .flatMap { answer -> answerRepository.saveAnswer(
                answerDTO.surveyId,
                answerDTO.linkedObjects.map { LinkedObject(
                    type = it.type,
                    id = it.id
                ) },
                answer
            ).firstElement().map { when(it) {
                is SaveAnswerResult.Success -> { AnswerResultDTO.Success(answerDTO) }
                is SaveAnswerResult.Error -> { AnswerResultDTO.Error(it.reason) }
            } } }
            // An answer the transformer cannot convert yields no item
            .defaultIfEmpty(createError("Invalid answer ${answerDTO::class}"))
    }
}
