package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleRecommendation
import io.reactivex.Observable

/**
 * Registered into the schedule by the recommendations feature.
 */
interface ScheduleRecommendationsUseCase {
    fun getRecommendations(ids: List<ObjectIdentifier>): Observable<List<ScheduleRecommendation>>
}
