/*
 * Runs two plain checks without starting the app. The first passes one list of Paris-time sessions
 * through DefaultAllDaysUseCase and reads the emitted days: each calendar day from first to last,
 * each at midnight, and which of them carry public sessions. The second stores filter values
 * through one DefaultFilterRepository and reads them through another built with the same id.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.filters.data.DefaultFilterRepository
import com.pritelor.library.feature.filters.data.model.FilterValue
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.DefaultAllDaysUseCase
import com.pritelor.library.feature.schedule.domain.PRIVATE_SESSION
import com.pritelor.library.feature.schedule.domain.SESSION
import com.pritelor.library.feature.schedule.domain.model.DefaultSchedulePrivateSessionItem
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/** Plain rules under the schedule screen: its day tabs and the stored filter values. */
class ScheduleListRulesTest {

    private val paris = ZoneId.of("Europe/Paris")

    /**
     * Wall-clock time in Paris: at("2026-03-28", "09:00") is 09:00 on the 28th at offset +01:00,
     * the day before the clocks go forward.
     */
    private fun at(date: String, time: String) = ZonedDateTime.of(LocalDateTime.parse("${date}T$time"), paris)

    private fun session(id: String, start: ZonedDateTime, private: Boolean = false): TemporalScheduleItem {
        // The day is the Paris midnight of the start, so each item falls on the day of its local
        // start.
        val day = start.withZoneSameInstant(paris).truncatedTo(ChronoUnit.DAYS)
        // Each item lasts one hour; the private flag picks both the item class and the identifier
        // kind.
        return if (private) DefaultSchedulePrivateSessionItem(ObjectIdentifier(PRIVATE_SESSION, id), id, day, start, start.plusHours(1), null, emptyList())
        else DefaultScheduleSessionItem(ObjectIdentifier(SESSION, id), id, day, start, start.plusHours(1), null, emptyList())
    }

    @Test
    fun dayTabsRunFromFirstToLastDayAcrossDstAndOnlyDaysWithPublicSessionsHaveSessions() {
        // Europe/Paris moves its clocks forward on 2026-03-29: the tabs must still step one calendar day at a time
        val items = listOf(
            session("a", at("2026-03-28", "09:00")),
            session("b", at("2026-03-28", "14:00"), private = true),
            session("p", at("2026-03-30", "10:00"), private = true),
            session("c", at("2026-03-31", "08:30"))
        )

        // The use case is applied to a one-shot stream of the list; blockingFirst takes the first
        // day list it emits.
        val days = Observable.just(items).compose(DefaultAllDaysUseCase()).blockingFirst()

        assertEquals(listOf("2026-03-28", "2026-03-29", "2026-03-30", "2026-03-31"), days.map { it.day.toLocalDate().toString() })
        // Each tab starts at midnight, including the 29th, whose clock change comes later that
        // night.
        assertEquals(setOf(0), days.map { it.day.toLocalTime().toSecondOfDay() }.toSet())
        // the empty day and the day of only private sessions show no sessions
        assertEquals(listOf(true, false, false, true), days.map { it.isAllDay })
    }

    @Test
    fun applyingSomeFiltersKeepsTheOthersAndEveryRepositoryOfTheFilterIdSeesThem() {
        // A fresh id per run keeps values stored under other ids out of this check.
        val filterId = "ScheduleListRulesTest-" + System.nanoTime()
        val defaults = listOf(FilterValue("category", emptyList<String>()), FilterValue("time", 0..1440))
        val schedules = DefaultFilterRepository(filterId)
        val screen = DefaultFilterRepository(filterId)

        screen.setValues(listOf(FilterValue("category", listOf("design")), FilterValue("time", 540..720)))
        // The second call names only the time filter, so the category chosen just before must
        // remain.
        screen.setValues(listOf(FilterValue("time", 600..660)))

        // Values come back in the order of the defaults, each replaced by the stored value of the
        // same name: category from the first call, time from the second.
        assertEquals(listOf(listOf("design"), 600..660), schedules.getValues(defaults).blockingFirst())
        // another filter id keeps its defaults
        assertEquals(listOf(emptyList<String>(), 0..1440), DefaultFilterRepository("$filterId-other").getValues(defaults).blockingFirst())
    }
}
