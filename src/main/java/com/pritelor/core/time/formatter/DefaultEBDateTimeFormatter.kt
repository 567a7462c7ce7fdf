/*
 * Turns an event's start and end ZonedDateTimes into one display string, using patterns resolved
 * from the Context at construction. The event zone ID is parsed once, falling back to UTC, and
 * compared with the system zone. In format, a non-empty caller-supplied string wins; otherwise the
 * date comes from start and the time from end. A compact zone label is appended only when start
 * exists, the zones differ and hybrid in-person mode is off.
 */
package com.pritelor.core.time.formatter

import android.content.Context
import com.pritelor.config.CONFIG
import com.selbero.azimov.R
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.Log
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Default date time formatting helper. Takes start and end [ZonedDateTime]s and formats them for display to users.
 * Accounts for hybrid time zone preferences and time zone differences between the system
 * and the event's configured time zone.
 *
 * @param eventTimeZone IANA valid time zone ID for displaying date/time.
 */
open class DefaultEBDateTimeFormatter(
    private val context: Context,
    private val eventTimeZone: String,
    private val hybridInPerson: Boolean = CONFIG.isEnableHybridTimeZoneSetting() && Sync.isHybridAtHome(),
    systemTimeZoneId: ZoneId = ZoneId.systemDefault()
) : EBDateTimeFormatter {

    /**
     * Both are positional format strings: displayFormat receives date then time, and the timezone
     * variant receives a third argument for the zone label.
     */
    protected open val displayFormat: String = context.getString(R.string.time_display)
    protected open val displayFormatWithTimeZone: String = context.getString(R.string.time_display_timezone)

    @Suppress("UNUSED_VARIABLE")
    protected val mapDayFormat: String = context.getString(R.string.time_display_audible)

    @Suppress("UNUSED_VARIABLE")
    protected val dialogHeaderWithWeekdayFormat: String = context.getString(R.string.time_display_timezone_audible)

    @Suppress("UNUSED_VARIABLE")
    protected val monthDayOnlyFormat: String = context.getString(R.string.details_section_time_display)

    @Suppress("UNUSED_VARIABLE")
    protected val dayOnlyFormat: String = context.getString(R.string.details_section_time_audible)

    protected open val timeZoneFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("zzz")

    @Suppress("UNUSED_VARIABLE")
    protected val amPmFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("a")

    /**
     * Converts the device's 12/24-hour time preference into a java.time pattern; the cast requires
     * the platform to return a SimpleDateFormat, otherwise construction throws.
     */
    protected val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        (android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat).toPattern()
    )

    @Suppress("UNUSED_VARIABLE")
    protected val dateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(
            android.text.format.DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                context.getString(R.string.date_format_skeleton)
            )
        )

    @Suppress("UNUSED_VARIABLE")
    protected val weekDateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(
            android.text.format.DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                context.getString(R.string.week_date_format_skeleton)
            )
        )

    @Suppress("UNUSED_VARIABLE")
    protected val dayMonthFormat: DateTimeFormatter =
        DateTimeFormatter.ofPattern(
            android.text.format.DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                context.getString(R.string.day_month_format_skeleton)
            )
        )

    protected open val dateTimeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(context.getString(R.string.event_list_datetime_format))

    protected open val eventListTimeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(context.getString(R.string.event_list_time_format))

    /**
     * Initializers run in declaration order, so zoneId must come before isSameZone; parseZoneId
     * reads eventTimeZone and TAG, which are both available by then.
     */
    protected val zoneId: ZoneId = parseZoneId(eventTimeZone)
    /**
     * normalized() collapses fixed-offset IDs to a ZoneOffset, so "UTC" and "Etc/UTC" both become
     * Z and count as the same zone; the result is fixed at construction, so later system zone
     * changes are not seen.
     */
    private val isSameZone = zoneId.normalized() == systemTimeZoneId.normalized()

    private fun parseZoneId(timezone: String): ZoneId {
        return try {
            ZoneId.of(timezone)
        } catch (e: DateTimeException) {
            Log.verbose(
                TAG,
                "Invalid timezone ID of $eventTimeZone, defaulting to UTC."
            )
            // Malformed and unknown IDs both end up here, so zoneId is never null.
            ZoneId.of("UTC")
        }
    }

    /**
     * The "zzz" pattern typically yields an abbreviation such as "EST" with no colon, which is
     * returned unchanged; "GMT+05:30" keeps its minutes, and "GMT+10:00" becomes "GMT+10" because
     * "+1" is not matched by the "+0" replacement.
     */
    private fun formatTimeZoneOffset(time: ZonedDateTime): String {
        var timeZoneString = time.format(timeZoneFormatter)
        val offset = timeZoneString.split(":")

        // Drop a zero minutes part and the leading zero of the hours, e.g. "GMT+05:00" -> "GMT+5"
        when (offset.getOrNull(1)) {
            "00" -> {
                timeZoneString = offset[0].replace("+0", "+").replace("-0", "-")
            }
        }

        return timeZoneString
    }

    /**
     * Formatting without slicing on date groups
     */
    override fun format(
        start: ZonedDateTime?,
        end: ZonedDateTime?,
        startFormatted: String?
    ): String {
        // A non-empty override is returned as-is even when start and end are given; an empty
        // string falls through to normal formatting.
        if (!startFormatted.isNullOrEmpty()) {
            return startFormatted
        }

        // The date comes from start and the time from end. DateTimeFormatter.format rejects null,
        // so a null start leaves the date empty and a null end leaves the time empty.
        val date = start?.let { dateTimeFormatter.format(it) }.orEmpty()
        val time = end?.let { eventListTimeFormatter.format(it) }.orEmpty()

        // The label is built from start's own zone rather than zoneId. For example, with the event
        // in America/New_York, the device in Europe/London and hybrid off, the three-argument
        // format is used.
        return if (start == null || isSameZone || hybridInPerson) {
            String.format(displayFormat, date, time)
        } else {
            String.format(displayFormatWithTimeZone, date, time, formatTimeZoneOffset(start))
        }
    }

    companion object {

        private const val TAG = "DefaultDateTimeFormatter"
    }
}
