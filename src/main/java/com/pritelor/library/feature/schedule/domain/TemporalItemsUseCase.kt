package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import io.reactivex.Observable

/**
 * One source of temporal schedule items (sessions, private sessions, meetings...).
 */
interface TemporalItemsUseCase {
    fun observeItems(): Observable<List<TemporalScheduleItem>>
}
