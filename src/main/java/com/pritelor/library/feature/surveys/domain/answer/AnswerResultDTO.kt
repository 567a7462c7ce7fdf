/*
 * Outcome of saving an answer: the saved DTO on success, or a cause that may be null.
 */
package com.pritelor.library.feature.surveys.domain.answer

sealed class AnswerResultDTO {
    data class Success(
        val answer: AnswerDTO<*>
    ) : AnswerResultDTO()

    data class Error(
        val reason: Throwable?
    ) : AnswerResultDTO()
}
