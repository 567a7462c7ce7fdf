/*
 * Relays survey update errors only when the feature is enabled and the attendee is logged in;
 * otherwise the stream completes without emitting.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.SurveyConfig
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class SurveySyncUseCase(private val repositoryUseCase: UpdateRepositoryUseCase, private val config: SurveyConfig) {

    open fun syncSurveys(attendeeApi : AttendeeApi = AttendeeApi.getInstance()): Observable<SurveyResultDTO.Error> {
        // Both checks run once per subscription. Any upstream error is turned into one Error item,
        // after which the stream completes instead of failing.
        return Single.create<Boolean> { it.onSuccess(config.isEnabled) }
                .toObservable()
                .filter { it }
                .filter { attendeeApi.isLoggedIn() }
                .flatMap { repositoryUseCase.observeErrors().toObservable() }
                .onErrorReturn { SurveyResultDTO.Error(it) }
    }
}
