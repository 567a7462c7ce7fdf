/*
 * Turns schedule dates and times into pairs of strings, the first for display and the second for
 * accessibility. All templates and formatters are read from resources and the device locale once,
 * at construction, and each is open so a subclass can override it. formatTime gives section
 * headings, formatTimeRange builds a start–end range, and formatSectionTimeRange wraps that range
 * with the section start time.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.content.Context
import android.text.format.DateFormat
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.util.Log
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Class that formats time and date related strings for use in list items
 */
open class ScheduleDateFormatter (
    private val context: Context,
    private val eventTimeZoneId: String,
    private val currentTimeProvider: () -> Instant
) {
    protected open val timeDisplay: String = context.getString(R.string.schedule_time_display)
    protected open val timeDisplayTimezone: String = context.getString(R.string.schedule_time_display_timezone)
    protected open val audibleTime: String = context.getString(R.string.schedule_time_audible)
    protected open val audibleTimeTimezone: String = context.getString(R.string.schedule_time_audible_timezone)
    protected open val tbaTime: String = context.getString(R.string.schedule_time_tba)
    protected open val tbaDescription: String = context.getString(R.string.schedule_time_tba_description)
    protected open val sectionTimeDisplay: String = context.getString(R.string.schedule_details_section_time_display)
    protected open val sectionTimeAudible: String = context.getString(R.string.schedule_details_section_time_audible)

    /**
     * Reuses the device's own time pattern, so it follows the 12 or 24 hour setting that was in
     * effect at construction.
     */
    protected open val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        (android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat).toPattern()
    )
    protected open val zoneFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("zzz")
    /**
     * Used only to compare start and end and to strip the start's meridiem text.
     */
    protected open val meridiemFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("a")
    protected open val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        DateFormat.getBestDateTimePattern(Locale.getDefault(), context.getString(R.string.schedule_section_date_skeleton))
    )
    protected open val startTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        DateFormat.getBestDateTimePattern(
            Locale.getDefault(),
            context.getString(R.string.schedule_details_section_time_display_skeleton)
        )
    )
    protected open val endTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        DateFormat.getBestDateTimePattern(
            Locale.getDefault(),
            context.getString(R.string.schedule_details_section_time_audible_skeleton)
        )
    )

    /**
     * Null means the section has no set time, so the TBA pair is returned; otherwise display and
     * audible text are the same date string.
     */
    open fun formatTime(time: ZonedDateTime?): Pair<String, String> {
        if (time != null) {
            val timeString = dateFormatter.format(time)
            return timeString to timeString
        } else {
            return tbaTime to tbaDescription
        }
    }

    open fun formatTimeRange(start: ZonedDateTime?, end: ZonedDateTime?, tba: Boolean): Pair<String, String> {
        if (tba) {
            return tbaTime to tbaDescription
        } else if (start == null) {
            // A missing start without the TBA flag yields empty strings rather than TBA text.
            return "" to ""
        }

        var startTime = timeFormatter.format(start)
        val startTrimmedTime = if (end == null) {
            // With no end, only the start is returned, with its meridiem kept and no zone suffix.
            return startTime to startTime
        } else {
            val startMeridiem = meridiemFormatter.format(start)
            val endMeridiem = meridiemFormatter.format(end)
            // For example, 10:00 AM to 11:30 AM turns startTime into 10:00; with a 24-hour pattern
            // there is no meridiem text to remove.
            if (startMeridiem == endMeridiem) {
                // Hide start meridiem if it matches end meridiem
                startTime = startTime.replace(startMeridiem, "").trim()
            }

            // The value of this branch, the formatted end time, is what startTrimmedTime holds.
            timeFormatter.format(end)
        }

        val timeZone = try {
            ZoneId.of(eventTimeZoneId)
        } catch (e: DateTimeException) {
            Log.verbose("ScheduleDateFormatter", "Invalid timezone ID of $eventTimeZoneId, defaulting to UTC.")
            // An event zone id that cannot be parsed falls back to UTC instead of failing the
            // whole format.
            ZoneId.of("UTC")
        }
        // The zone suffix is added only when the start's offset differs from the event zone's
        // offset at the current instant, for example when the event zone is at -05:00 now and the
        // start is at -04:00.
        return if (timeZone.rules.getOffset(currentTimeProvider.invoke()) != start.offset) {
            val zoneName = start.format(zoneFormatter)
            val parts = zoneName.split(":")
            // Drop whole-hour minutes and the leading zero of the hour offset
            val abbreviatedZoneName = if (parts.getOrNull(1) == "00") {
                // Tracing the code: GMT-05:00 splits into GMT-05 and 00 and becomes GMT-5, while
                // GMT+05:30, or a name without a colon, is kept whole.
                parts[0].replace("+0", "+").replace("-0", "-")
            } else {
                zoneName
            }
            String.format(timeDisplayTimezone, startTime, startTrimmedTime, abbreviatedZoneName) to
                String.format(audibleTimeTimezone, startTime, startTrimmedTime, abbreviatedZoneName)

        } else {
            String.format(timeDisplay, startTime, startTrimmedTime) to
                String.format(audibleTime, startTime, startTrimmedTime)
        }
    }

    open fun formatSectionTimeRange(
        sectionStart: ZonedDateTime?,
        start: ZonedDateTime?,
        end: ZonedDateTime?,
        tba: Boolean
    ): Pair<String, String> {
        val (time, audibleTime) = formatTimeRange(start, end, tba)
        val relevantSectionStart = if (tba) {
            // TBA items don't indicate a section start
            null
        } else {
            // Use section start time
            sectionStart
        }

        // With a section start, the display and audible texts format it through different
        // formatters, startTimeFormatter and endTimeFormatter, each built from its own skeleton.
        return when {
            relevantSectionStart == null -> {
                // No section start, so use original strings
                time to audibleTime
            }
            else -> {
                // Use format that explicitly indicates the time sensitive start
                String.format(sectionTimeDisplay, time, startTimeFormatter.format(relevantSectionStart)) to
                    String.format(sectionTimeAudible, audibleTime, endTimeFormatter.format(relevantSectionStart))
            }
        }
    }
    
}
