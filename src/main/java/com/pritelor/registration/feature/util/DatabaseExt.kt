/*
 * Parses a cursor column holding text in the fixed yyyy-MM-dd HH:mm:ss layout into a UTC
 * ZonedDateTime. It checks the length and separator positions, then builds each field from digit
 * characters. It returns null for a null column or for any text that fails the checks.
 */
package com.pritelor.registration.feature.util

import android.database.Cursor
import com.selbero.azimov.util.Log
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Reads the column as a UTC date-time, or returns null if it is missing or can't be parsed
 */
fun Cursor.getDate(index: Int): ZonedDateTime? {
    // getString may yield null for a null column, which skips the let block and falls through to
    // return null.
    val dateStr = getString(index)
    dateStr?.let {
        try {
            //format corresponds to yyyy-MM-dd HH:mm:ss
            require(it.length == 19) { "Required string length of 19, found ${it.length}" }
            require(it[4] == '-') { "Missing required '-' at index 4" }
            require(it[7] == '-') { "Missing required '-' at index 7" }
            require(it[10] == ' ') { "Missing required ' ' at index 10" }
            require(it[13] == ':') { "Missing required ':' at index 13" }
            require(it[16] == ':') { "Missing required ':' at index 16" }
            // Each field is summed from single digits by place value, e.g. '0' and '9' at
            // positions 17 and 18 give 0*10+9 = 9 seconds. Nanoseconds are fixed at zero, and an
            // out-of-range field such as month 13 throws DateTimeException.
            return ZonedDateTime.of(
                Character.digit(it[0], 10) * 1000 + Character.digit(it[1], 10) * 100 + Character.digit(it[2], 10) * 10 + Character.digit(it[3], 10),
                Character.digit(it[5], 10) * 10 + Character.digit(it[6], 10),
                Character.digit(it[8], 10) * 10 + Character.digit(it[9], 10),
                Character.digit(it[11], 10) * 10 + Character.digit(it[12], 10),
                Character.digit(it[14], 10) * 10 + Character.digit(it[15], 10),
                Character.digit(it[17], 10) * 10 + Character.digit(it[18], 10),
                0,
                ZoneOffset.UTC
            )
        } catch (e: DateTimeException) {
            // Both failure kinds only log at verbose level and drop through to the null return.
            Log.verbose("DatabaseExt", "Error parsing database DateTime string: $it")
        } catch (e: IllegalArgumentException) {
            Log.verbose("DatabaseExt", "Error parsing database DateTime string: $it")
        }
    }
    return null
}
