/*
 * Splits each emitted list of schedule items into today and tomorrow sections, keyed by
 * TodaySessionListGroup in a map. Every upstream emission calls now() once and derives both day
 * starts from it, so the sections follow the clock per emission. Items dated on other days, items
 * with no day and FilteredScheduleItem instances are dropped. Empty sections are removed, and when
 * both are empty one TodaySessionListEmpty placeholder under today's group stands in.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.library.feature.schedule.api.domain.ScheduleListGrouper
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

class TodaySessionListGrouper(
    private val semantics: TodaySemantics,
    private val now: () -> ZonedDateTime,
) : ScheduleListGrouper {
    /**
     * Lazy, so each title is read from semantics once per grouper on first use; later setting
     * changes are not picked up.
     */
    private val todayTitle by lazy { semantics.listSectionTodayHeader }
    private val tomorrowTitle by lazy { semantics.listSectionTomorrowHeader }
    private val upcomingTitle by lazy { semantics.listSectionUpcomingSessions }

    override fun groupSessions(
        upstream: Observable<List<ScheduleItem>>
    ): ObservableSource<Map<SessionGroup, List<ScheduleItem>>> {
        return upstream.map { sessions ->
            val nowOnThisDay = now()
            // Keeps the zone and zeroes the time, so 14:30 becomes 00:00 of the same day; tomorrow
            // is shifted a day before truncating.
            val today = nowOnThisDay.truncatedTo(ChronoUnit.DAYS)
            val tomorrow = nowOnThisDay.plusDays(1).truncatedTo(
                ChronoUnit.DAYS,
            )

            val todayGroup = TodaySessionListGroup(todayTitle, today)
            val tomorrowGroup = TodaySessionListGroup(tomorrowTitle, tomorrow)
            // Seeded so that groups[group] lookups find a list, and so that mutableMapOf's
            // insertion order puts today before tomorrow in the result.
            val groups = mutableMapOf<SessionGroup, MutableList<ScheduleItem>>(
                todayGroup to mutableListOf(),
                tomorrowGroup to mutableListOf(),
            )

            sessions.forEach { session ->
                if (session !is FilteredScheduleItem) {
                    session.day?.let {
                        // Compares calendar dates, each in its own value's zone; session.day is
                        // not converted into now's zone first.
                        val group = when (it.toLocalDate()) {
                            today.toLocalDate() ->
                                todayGroup
                            tomorrow.toLocalDate() ->
                                tomorrowGroup
                            else -> null
                        }
                        if (group != null) {
                            groups[group]?.add(session)
                        }
                    }
                }
            }

            // The != false check also counts a missing entry as empty, although both keys are
            // still present at this point.
            val todayEmpty = groups[todayGroup]?.isEmpty() != false
            val tomorrowEmpty = groups[tomorrowGroup]?.isEmpty() != false
            if (todayEmpty) {
                groups.remove(todayGroup)
            }
            if (tomorrowEmpty) {
                groups.remove(tomorrowGroup)
            }
            // With nothing today or tomorrow, show a single placeholder item under today's group
            if (todayEmpty && tomorrowEmpty) {
                groups[todayGroup] =
                    mutableListOf(
                        TodaySessionListEmpty(
                            upcomingTitle,
                            today,
                        ),
                    )
            }

            // Holds at least one entry: the non-empty sections, or else only the placeholder.
            groups
        }
    }
}
