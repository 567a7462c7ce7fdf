/*
 * Turns a stream of timed items into the time-of-day range a filter offers, and builds predicates
 * that keep items falling inside a chosen minute range of the day. sourceData converts each item's
 * start and stop into half-hour slot numbers counted from the start of its start day in the given
 * zone. TemporalSourceDataMapper then reduces those slots to one minute range. createPredicate
 * returns a stateful function that caches zone conversions and day limits, so one predicate can be
 * reused across many items.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.api.domain.TemporalFilterable
import com.pritelor.library.feature.filters.types.FilterType
import io.reactivex.Observable
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.ceil

internal abstract class TemporalFilter(
        override val title: String,
        temporalFilterableSource: Observable<List<TemporalFilterable>>,
        currentZoneId: ZoneId) : Filter<IntRange, IntRange> {

    override val type: FilterType
        get() = FilterType.TemporalFilterType

    protected open val temporalSource = temporalFilterableSource

    protected val zoneId = currentZoneId

    /**
     * Minutes 0..1440, the whole day; the predicate also uses its end to treat a selected end at
     * the day's end as open-ended.
     */
    private val dayRange = IntRange(0, 60 * 24)

    override val value: IntRange
        get() = dayRange

    // Start and stop of each item as half-hour slots counted from the start of its day
    override val sourceData: Observable<IntRange>
        get() = temporalSource.map {
            // Example: start 09:45 gives 585 minutes / 30 = slot 19 (floored), and stop 11:10
            // gives 670 / 30 = 22.33, ceiled to 23. A stop on a later day gives a slot above 48.
            it.map {
                val startOfDayOfStart = it.timeStart.withZoneSameInstant(zoneId).truncatedTo(ChronoUnit.DAYS)
                if (startOfDayOfStart != null) {
                    (ChronoUnit.MINUTES.between(startOfDayOfStart, it.timeStart.withZoneSameInstant(zoneId)) / 30).toInt() to
                            ceil(ChronoUnit.MINUTES.between(startOfDayOfStart, it.timeStop.withZoneSameInstant(zoneId)) / 30.toDouble()).toInt()
                } else {
                    null
                }
            }.filterNotNull()
        }.map(TemporalSourceDataMapper)

    /**
     * If value is not an IntRange, or an item is not a TemporalFilterable, the predicate accepts
     * the item.
     */
    override fun createPredicate(value: Any?): (Filterable) -> Boolean {
        return object : (Filterable) -> Boolean {

            // Start of day shifted by the selected range start, keyed by that day
            private val startLimitCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()

            // Start of day shifted by the selected range end, keyed by that day
            private val endLimitCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()

            // Start of day in the current zone, keyed by the original start time
            private val startDayCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()

            // Times converted to the current zone, keyed by the original time
            private val zonedTimeCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()

            override fun invoke(filterable: Filterable): Boolean {
                return when {
                    value !is IntRange -> true
                    filterable !is TemporalFilterable -> true
                    else -> {

                        // The caches are keyed by the original times, so repeated times skip the
                        // zone conversion.
                        val compareStart = zonedTimeCache.getOrPut(filterable.timeStart) { filterable.timeStart.withZoneSameInstant(zoneId) }

                        val compareEnd = zonedTimeCache.getOrPut(filterable.timeStop) { filterable.timeStop.withZoneSameInstant(zoneId) }

                        val compareStartTruncated = startDayCache.getOrPut(filterable.timeStart) {
                            filterable.timeStart.withZoneSameInstant(zoneId).truncatedTo(ChronoUnit.DAYS)
                        }

                        // The limit is built as local date-time plus minutes and then re-zoned, so
                        // it is wall-clock time even on a DST day. For example, 480..1020 gives
                        // 08:00 and 17:00 on the item's start day.
                        val startOfStart = startLimitCache.getOrPut(compareStartTruncated) {
                            compareStartTruncated.toLocalDateTime().plusMinutes(value.first.toLong()).atZone(compareStartTruncated.zone)
                        }

                        // The end limit is also taken from the start day, so an item ending on the
                        // next day fails unless value.last reaches 1440.
                        val endOfEnd = endLimitCache.getOrPut(compareStartTruncated) {
                            compareStartTruncated.toLocalDateTime().plusMinutes(value.last.toLong()).atZone(compareStartTruncated.zone)
                        }

                        (startOfStart.isBefore(compareStart) || startOfStart.isEqual(compareStart))
                                && (endOfEnd.isAfter(compareEnd) || endOfEnd.isEqual(compareEnd) || value.last >= this@TemporalFilter.value.last)
                    }
                }
            }
        }
    }
}
