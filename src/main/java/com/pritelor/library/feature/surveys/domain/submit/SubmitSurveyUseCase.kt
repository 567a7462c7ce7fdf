package com.pritelor.library.feature.surveys.domain.submit

import io.reactivex.Observable

/**
 * UseCase that submits survey responses.
 */
interface SubmitSurveyUseCase {

    /**
     * Outcomes arrive as SubmitResultDTO items, and the default implementation may emit several
     * Error items.
     */
    fun submitSurvey(submitSurveyDTO: SubmitDTO): Observable<SubmitResultDTO>

}
