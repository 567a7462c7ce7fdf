/*
 * Contract for saving one answer and emitting its outcome as an AnswerResultDTO.
 */
package com.pritelor.library.feature.surveys.domain.answer

import io.reactivex.Maybe

interface SaveAnswerUseCase {
    fun saveAnswer(answerDTO: AnswerDTO<*>): Maybe<AnswerResultDTO>
}
