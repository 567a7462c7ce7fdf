/*
 * Exposes the repository's featured sessions for a phrase key as an Observable.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import io.reactivex.Observable

/**
 * The default [FeaturedSessionsUseCase]
 */
class DefaultFeaturedSessionsUseCase(private val repository: ScheduleRepository) :
    FeaturedSessionsUseCase {

    /**
     * The repository result is only converted with toObservable, with no mapping or sorting.
     */
    override fun loadFeaturedSessions(featuredPhraseKey: String): Observable<List<FeaturedSession>> =
        repository.getFeaturedSessions(
            featuredPhraseKey
        ).toObservable()
}
