package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * The last step of a page: groups the items (by day, ...), keeping the groups in display order.
 */
interface ScheduleListGrouper :
    ObservableTransformer<List<ScheduleItem>, Map<SessionGroup, List<ScheduleItem>>> {

    fun groupSessions(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<SessionGroup, List<ScheduleItem>>>

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<SessionGroup, List<ScheduleItem>>> =
        groupSessions(upstream)
}
