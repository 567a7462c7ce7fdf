/*
 * Inserts gap items into a schedule list, marking spans where items wrapped in a
 * FilteredScheduleItemDelegate (filtered) sit between visible temporal items of the same day. The
 * mapper walks each emitted list once and copies every input item to the output in order.
 * Meanwhile mutable locals track the current day, the latest stop among visible items and the stop
 * times of the current run of filtered items. The local lambdas createGapItem, resetFree and
 * resetDay share that state, so they only work inside the loop in the order shown. Each gap is
 * spliced in during the walk at the position of its run's first filtered item, shifted by the
 * number of gaps already inserted.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.ScheduleListAugmenter
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItemDelegate
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleGapItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleInviteSessionItem
import com.pritelor.library.feature.schedule.domain.model.SchedulePrivateSessionItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.time.ZonedDateTime

class ScheduleGapListAugmenter(private val config: ScheduleConfig) : ScheduleListAugmenter {

    /**
     * When config.gapsEnabled is false the upstream is returned untouched; otherwise each emitted
     * list is rebuilt.
     */
    override fun augment(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> =
        if (!config.gapsEnabled) upstream
        else upstream.map {
            val sessionItems = it

            val augmentedAgendaItems = mutableListOf<ScheduleItem>()

            // Number of gaps inserted so far; because every input item is appended exactly once, a
            // source index plus this count gives that item's position in the output.
            var augmentedInserted = 0
            var currentDay: ZonedDateTime? = null
            var firstDayTempItem: ZonedDateTime? = null
            var dayMaxStop: ZonedDateTime? = null
            var daySize = 0

            // Source index of the first filtered item in the current run; the next gap is inserted
            // before it.
            var firstGapIndex = 0
            // Latest timeStop among visible items since the last reset; a gap starts here.
            var lastFree: ZonedDateTime? = null
            var firstBlockedOverlap: ZonedDateTime? = null
            // Stop times of the filtered items in the current run; an empty list means no gap is
            // made.
            val blockedOverlaps = mutableListOf<ZonedDateTime>()

            val resetFree = {
                lastFree = null
                firstBlockedOverlap = null
                blockedOverlaps.clear()
            }

            // Builds a gap only when the day has a visible item, the run holds filtered items, at
            // least one of them ends by gapStop, and gapStop is after the gap start; the run state
            // is reset in every case.
            val createGapItem = { day: ZonedDateTime?, gapStop: ZonedDateTime? ->
                if (day != null && gapStop != null) {
                    if (daySize > 0) {
                        if (blockedOverlaps.size > 0) {
                            // The gap starts at the last visible stop, else at the day's first
                            // item start, else at the day value itself.
                            val busyStart = lastFree ?: firstDayTempItem ?: day
                            // Counts filtered stops not after gapStop; for example, stops 11:00
                            // and 12:00 with gapStop 12:00 give 2 sessions.
                            val breaks = blockedOverlaps.filter { it.isAfter(gapStop).not() }.size
                            if (breaks > 0 && gapStop.isAfter(busyStart)) {
                                ObjectIdentifier(
                                    objectType = AGENDA_GAP,
                                    id = "${busyStart.toOffsetDateTime()}-${gapStop.toOffsetDateTime()}"
                                ).let {
                                    DefaultScheduleGapItem(
                                        identifier = it,
                                        day = day,
                                        timeStart = busyStart,
                                        timeStop = gapStop,
                                        sessionCount = breaks
                                    )
                                }.also {
                                    augmentedAgendaItems.add(firstGapIndex + augmentedInserted, it)
                                    ++augmentedInserted
                                }
                            }
                        }
                    }
                }
                resetFree()
            }

            // Closes the previous day with a gap, then starts tracking the new one; daySize starts
            // at 1 only when the item opening the day is visible, because the increment in the
            // when below skipped it for a new day.
            val resetDay = { day: ZonedDateTime, tempItem: TemporalScheduleItem, filtered: Boolean ->
                val lastDayGapStart = firstBlockedOverlap ?: dayMaxStop ?: day
                createGapItem(currentDay, if (dayMaxStop?.let { tempItem.timeStart.isBefore(it) } == true) tempItem.timeStart else lastDayGapStart)

                firstDayTempItem = null
                dayMaxStop = null
                daySize = if (filtered) 0 else 1

                currentDay = day
            }

            // Counts of filtered and of all temporal items; if they are equal at the end, no
            // visible item was seen and no closing gap is tried.
            var blockedTempCount = 0
            var tempCount = 0
            // Holds tempFiltered of the previous temporal item, so it is true when that item was
            // filtered.
            var lastFreeTemp = false

            sessionItems.forEachIndexed { index, item ->
                val day = item.day ?: run {
                    augmentedAgendaItems.add(item)
                    return@forEachIndexed
                }

                if (currentDay == null) {
                    currentDay = day
                }

                val tempItem = item
                val tempDelegate = item as? FilteredScheduleItemDelegate

                // Visible temporal items are used directly; private sessions, invite sessions and
                // any other non-temporal item pass through; a delegate around a temporal item is
                // unwrapped and counted as filtered.
                val temp = when {
                    tempItem is TemporalScheduleItem -> tempItem.apply { if (day == currentDay) ++daySize }
                    tempDelegate?.item is SchedulePrivateSessionItem -> {
                        augmentedAgendaItems.add(tempItem)
                        return@forEachIndexed
                    }
                    tempDelegate?.item is ScheduleInviteSessionItem -> {
                        augmentedAgendaItems.add(tempItem)
                        return@forEachIndexed
                    }
                    tempDelegate?.item is TemporalScheduleItem -> (tempDelegate?.item as TemporalScheduleItem).also { ++blockedTempCount }
                    else -> {
                        augmentedAgendaItems.add(tempItem)
                        return@forEachIndexed
                    }
                }
                // Only temporal items wrapped in a filter delegate count as filtered
                val tempFiltered = tempItem !is TemporalScheduleItem
                ++tempCount

                // A new day closes the old one; on the same day, a visible item that follows a
                // filtered one ends the run, so the gap stops at its start.
                if (day != currentDay) {
                    resetDay(day, temp, tempFiltered)
                } else if (lastFreeTemp && tempFiltered.not()) {
                    createGapItem(currentDay, temp.timeStart)
                }

                if (firstDayTempItem == null) {
                    firstDayTempItem = temp.timeStart
                }

                // Keeps the latest stop of the day, whether the item is visible or filtered.
                if (dayMaxStop == null || temp.timeStop.isAfter(dayMaxStop)) {
                    dayMaxStop = temp.timeStop
                }

                if (tempFiltered) {
                    // A filtered item starting before the last visible stop overlaps it and is
                    // copied without joining the run.
                    if (lastFree?.isAfter(temp.timeStart) == true) {
                        augmentedAgendaItems.add(tempItem)
                        return@forEachIndexed
                    }

                    if (blockedOverlaps.size == 0) {
                        firstGapIndex = index
                    }

                    blockedOverlaps.add(temp.timeStop)
                } else {
                    // Example: visible 9:00-10:00, filtered 10:00-11:00 and 11:00-12:00, then
                    // visible 12:00-13:00 give lastFree 10:00 and stops [11:00, 12:00], so a
                    // 10:00-12:00 gap of 2 sessions goes before the first filtered item.
                    if (lastFree == null || temp.timeStop.isAfter(lastFree)) {
                        lastFree = temp.timeStop
                    }
                }

                augmentedAgendaItems.add(tempItem)
                lastFreeTemp = tempFiltered
            }

            // Closes the last day after the walk, only if at least one visible temporal item was
            // seen.
            if (tempCount != blockedTempCount) {
                createGapItem(currentDay, firstBlockedOverlap ?: dayMaxStop ?: currentDay)
            }

            return@map augmentedAgendaItems
        }
}
