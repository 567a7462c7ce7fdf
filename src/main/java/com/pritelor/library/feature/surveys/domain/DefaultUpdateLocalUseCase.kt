/*
 * Turns the survey and answer repositories' result streams into one stream of error DTOs for
 * callers of UpdateRepositoryUseCase. Results that are not errors are dropped, and each error
 * keeps only its reason.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository
import com.pritelor.library.feature.surveys.data.survey.SurveyResult
import io.reactivex.Flowable

class DefaultUpdateLocalUseCase(
    private val surveyRepository: SurveyRepository,
    private val answerRepository: AnswerRepository
) : UpdateRepositoryUseCase {

    // Emits only the errors of the remote survey and answer updates, merged into one stream
    override fun observeErrors(): Flowable<SurveyResultDTO.Error> {
        // Both sources are subscribed when the result is subscribed, and their errors are
        // interleaved in arrival order. The merged stream completes only after both complete, and
        // an onError from either one ends it.
        return surveyRepository.getSurveys()
            .filter { it is SurveyResult.Error }
            .cast(SurveyResult.Error::class.java)
            .map { SurveyResultDTO.Error(it.reason) }
            .mergeWith(answerRepository.syncAnswers()
                .filter { it is AnswerResult.Error }
                .cast(AnswerResult.Error::class.java)
                .map { SurveyResultDTO.Error(it.reason) })
    }

}
