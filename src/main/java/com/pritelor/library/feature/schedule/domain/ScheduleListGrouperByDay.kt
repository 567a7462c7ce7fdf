/*
 * Groups each emitted schedule list into a map keyed by day, putting items with no day under one
 * TBA group; subclasses can change the grouping by overriding keySelector.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.ScheduleListGrouper
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.domain.model.DaySessionGroup
import com.pritelor.library.feature.schedule.domain.model.TbaSessionGroup
import io.reactivex.Observable
import io.reactivex.ObservableSource

open class ScheduleListGrouperByDay : ScheduleListGrouper {

    override fun groupSessions(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<SessionGroup, List<ScheduleItem>>> =
        upstream.map {
            // Kotlin's groupBy keeps keys in first-seen order and items in list order within each
            // group.
            val keySelector = keySelector()
            return@map it.groupBy(keySelector)
        }

    protected open fun keySelector(): (ScheduleItem) -> SessionGroup = {
        val day = it.day
        if (day == null) {
            // Every item with no day shares this single group.
            TbaSessionGroup
        } else {
            DaySessionGroup(day)
        }
    }
}
