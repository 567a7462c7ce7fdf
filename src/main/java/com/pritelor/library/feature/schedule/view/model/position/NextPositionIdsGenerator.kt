/*
 * Chooses the entry a schedule page should scroll to. A stored day other than today is returned as
 * is. Otherwise the page's entries are scanned in map order for the first day section not before
 * today. The result is then NoId, that future day's time, or, for today, the key of the first item
 * still running.
 */
package com.pritelor.library.feature.schedule.view.model.position

import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

open class NextPositionIdsGenerator(
    private val now: ZonedDateTime,
) {
    /**
     * Start of now's day in its own zone, the reference for every day comparison below.
     */
    private val today = now.truncatedTo(ChronoUnit.DAYS)

    open fun findNextPositionId(
        pageViewModel: SchedulePageViewModel,
        model: PositionViewModel?,
    ): Any {
        model?.day?.let { scheduleTime ->
            if (!scheduleTime.isEqual(today)) {
                return scheduleTime
            }
        }

        val schedules = pageViewModel.scheduleMap.values.toList()
        var firstDark: DaySectionViewModel? = null
        var today: DaySectionViewModel? = null
        val todaysSchedules = mutableListOf<ScheduleViewModel>()

        // Collects the items following the first day section that is not before today,
        // up to the next day section
        var collecting = false
        for (schedule in schedules) {
            if (schedule is DaySectionViewModel) {
                if (firstDark == null) firstDark = schedule
                // Only the first day section at or after today starts collection; any other day
                // section stops it.
                if (today == null && !schedule.time.isBefore(this.today)) {
                    collecting = true
                    today = schedule
                    continue
                } else {
                    collecting = false
                }
            }
            if (!collecting && todaysSchedules.isNotEmpty()) {
                break
            } else if (collecting) {
                todaysSchedules.add(schedule)
            }
        }
        return when {
            firstDark == null || today == null -> NoId
            // A page whose first day is already in the future gets no position.
            firstDark.time.isAfter(this.today) -> NoId

            today.time.isAfter(this.today) -> today.time

            // Example: at 14:00, with items ending at 13:00 and 15:00, the second item's key is
            // returned; if no item ends after now, today's time is returned.
            today.time.isEqual(this.today) -> {
                val sessionId = todaysSchedules
                    .filterIsInstance<TemporalItemViewModel>()
                    .firstOrNull { it.endTime?.isAfter(now) == true }
                sessionId?.key ?: today.time
            }

            else -> NoId
        }
    }

    object NoId
}
