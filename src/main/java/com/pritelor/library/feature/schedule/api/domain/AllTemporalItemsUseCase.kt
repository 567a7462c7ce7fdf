package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import io.reactivex.Observable

/**
 * All the temporal items of the schedule (sessions, private and invite sessions, meetings...),
 * in one sorted list.
 */
interface AllTemporalItemsUseCase {
    fun observeItems(): Observable<List<TemporalScheduleItem>>
}
