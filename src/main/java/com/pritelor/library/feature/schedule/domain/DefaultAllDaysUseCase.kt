/*
 * Converts each emitted list of schedule items into a continuous run of event days. Items are
 * grouped by day, and each day is marked by whether all of its items are private sessions.
 * fillInDays then walks from the first day to the last, one day at a time, filling the gaps.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.model.DefaultEventDay
import com.pritelor.library.feature.schedule.domain.model.EventDay
import com.pritelor.library.feature.schedule.domain.model.SchedulePrivateSessionItem

import io.reactivex.Observable
import io.reactivex.ObservableSource

import java.time.ZonedDateTime
import java.util.ArrayList
import java.util.Objects

open class DefaultAllDaysUseCase : AllDaysUseCase {
    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<List<EventDay>> =
        upstream.map {
            // Maps each day to whether it holds only private sessions
            val dayMap =
                mutableMapOf<ZonedDateTime, Boolean>()
                    .apply {
                        // The map keeps the order in which days first appear in the upstream list,
                        // and fillInDays relies on that order.
                        it.groupBy { it.day }
                            .forEach { (t, schedule) ->
                                put(t, !schedule.find { it !is SchedulePrivateSessionItem }.let(Objects::nonNull))
                            }
                    }

            fillInDays(dayMap)
        }

    /**
     * First and last days are taken from that insertion order, so the range spans the whole
     * schedule only when items arrive sorted by day. An empty map yields an empty list.
     */
    protected open fun fillInDays(dayMap: Map<ZonedDateTime, Boolean>): List<EventDay> =
        dayMap.keys.firstOrNull()?.let { firstDay ->
            dayMap.keys.lastOrNull()?.let { lastDay ->
                val days = dayMap.keys.toSet()
                ArrayList<EventDay>().apply {
                    var day = firstDay
                    // Days advance with plusDays, keeping the zone and local time of the first
                    // day.
                    while (day <= lastDay) {
                        // The flag is true only for days in the map that hold a non-private item,
                        // while gap days and private-only days get false. For example, with a
                        // public day 1 and a day 3, day 2 is added with false.
                        add(DefaultEventDay(day, days.contains(day) && dayMap[day] == false))
                        day = day.plusDays(1)
                    }
                }
            }
        } ?: emptyList()
}
