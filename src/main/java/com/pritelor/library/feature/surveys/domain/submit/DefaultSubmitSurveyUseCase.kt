/*
 * Submits the stored answers for a survey. Linked objects are mapped to data-layer LinkedObject,
 * answers are loaded, and an empty success becomes an error. The answers are submitted and the
 * first submit result becomes a SubmitResultDTO. Errors collected by the update use case take
 * priority: if any exist, they are emitted as Error results and the submit chain is never
 * subscribed.
 */
package com.pritelor.library.feature.surveys.domain.submit

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.domain.UpdateRepositoryUseCase

import io.reactivex.Observable

/**
 * Default implementation of [SubmitSurveyUseCase]
 */
class DefaultSubmitSurveyUseCase(
    private val updateLocalUseCase: UpdateRepositoryUseCase,
    private val answerRepository: AnswerRepository,
    private val submitDTOTransformer: SubmitDTOTransformer
) : SubmitSurveyUseCase {

    override fun submitSurvey(submitSurveyDTO: SubmitDTO): Observable<SubmitResultDTO> {
        val linkedObjects = submitSurveyDTO.linkedObjects.map { linkedObjectDTO -> LinkedObject(linkedObjectDTO.type, linkedObjectDTO.id) }

        // Only the type and id of each linked object are passed on to the repository lookup.
        val localSubmitResult = answerRepository.loadAnswers(submitSurveyDTO.surveyId, linkedObjects)
            .toObservable()
            .map { result ->
                if (result is AnswerResult.Success && result.surveyAnswers.isEmpty()) {
                    // Without this, a survey with no stored answers would be submitted as an empty
                    // list.
                    AnswerResult.Error(IllegalStateException("Empty List returned from getAnswers()"))
                } else {
                    result
                }
            }.flatMap { answerResult ->
                when (answerResult) {
                    is AnswerResult.Success -> {
                        // Only the first emission is used; if submitAnswers completes without one,
                        // firstOrError fails the stream with NoSuchElementException instead of
                        // producing SubmitResultDTO.Error.
                        answerRepository.submitAnswers(answerResult.surveyAnswers)
                            .firstOrError()
                            .map { result ->
                                when (result) {
                                    is AnswerResult.Success -> {
                                        buildSuccessResult(result, submitSurveyDTO)
                                    }
                                    is AnswerResult.Error -> {
                                        SubmitResultDTO.Error(result.reason)
                                    }
                                }
                            }
                            .toObservable()
                    }
                    is AnswerResult.Error -> {
                        // A failed load is reported without calling submitAnswers.
                        Observable.just(SubmitResultDTO.Error(answerResult.reason))
                    }
                }
            }

        // toList emits only after observeErrors completes, so the result waits on that completion.
        // An empty error list makes this empty, and switchIfEmpty then runs the submit chain.
        return updateLocalUseCase.observeErrors().toList().toObservable().flatMap { errors ->
            Observable.fromIterable(errors).map { error -> SubmitResultDTO.Error(error.reason) as SubmitResultDTO }
        }.switchIfEmpty(localSubmitResult)
    }

    /**
     * Rebuilds the DTO from the first returned answer while keeping the request's linked objects.
     * For example, request (s1, links, false) and first answer (s1, submitted=true) give
     * SubmitDTO(s1, links, true). With no answers, the request DTO is returned unchanged.
     */
    private fun buildSuccessResult(result: AnswerResult.Success, submitSurveyDTO: SubmitDTO): SubmitResultDTO.Success {
        val dto =
            result.surveyAnswers.firstOrNull()?.let { answer ->
                submitDTOTransformer.createSubmitDTO(
                    answer.surveyId,
                    submitSurveyDTO.linkedObjects,
                    answer
                )
            } ?: submitSurveyDTO
        return SubmitResultDTO.Success(
            dto
        )
    }

}
