/*
 * Turns a navigation URI's query into a sessions filter. "time_start" and "time_stop" are parsed
 * as ISO offset date-times, and "category_ids" is split on commas. A missing or unparseable time
 * becomes null instead of throwing, so a bad link gives a filter with that bound left null.
 */
package com.pritelor.library.feature.schedule.view.init

import android.net.Uri
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.selbero.azimov.util.Log
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

class DefaultSessionsNavParser : SessionsNavParser {

    /**
     * Null input returns null without logging. Text without an offset, or text otherwise
     * malformed, is logged at verbose level and returns null.
     */
    private fun parseDateTime(dateTime: String?): ZonedDateTime? {
        return try {
            if (dateTime != null) ZonedDateTime.parse(
                dateTime,
                DateTimeFormatter.ISO_OFFSET_DATE_TIME
            ) else null
        } catch (e: DateTimeParseException) {
            Log.verbose(
                "DefaultSessionsNavParser",
                "Error parsing database DateTime string: $dateTime"
            )
            null
        } catch (e: IllegalArgumentException) {
            Log.verbose(
                "DefaultSessionsNavParser",
                "Error parsing database DateTime string: $dateTime"
            )
            null
        }
    }

    override fun parse(uri: Uri): SessionsFilter {

        val timeStart = parseDateTime(uri.getQueryParameter("time_start"))
        val timeStop = parseDateTime(uri.getQueryParameter("time_stop"))
        // "a, b" becomes ["a", "b"]. An empty parameter gives [""], not an empty list, and an
        // absent parameter gives null.
        val categoryIds =
            uri.getQueryParameter("category_ids")?.let { cats ->
                cats.split(",").map { it.trim() }
            }

        return SessionsFilter(timeStart, timeStop, categoryIds)
    }
}
