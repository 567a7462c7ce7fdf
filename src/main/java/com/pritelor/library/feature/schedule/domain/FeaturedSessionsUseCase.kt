/*
 * Declares how featured sessions matching a search phrase are loaded as an Observable list.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import io.reactivex.Observable

interface FeaturedSessionsUseCase {
    fun loadFeaturedSessions(phrase: String): Observable<List<FeaturedSession>>
}
