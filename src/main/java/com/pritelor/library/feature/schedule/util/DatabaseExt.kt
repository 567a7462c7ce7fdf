package com.pritelor.library.feature.schedule.util

import android.database.Cursor
import com.selbero.azimov.util.Log
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime

private const val LOG_TAG = "DatabaseExt"

/**
 * Sequence the provided Cursor.
 */
internal fun Cursor.generateSequence(): Sequence<Cursor> {
    // Each element is the same cursor advanced one row, so read its columns before taking the next
    // element. The sequence ends when moveToNext returns false, and the cursor is not closed here.
    return generateSequence { if (moveToNext()) this else null }
}

/**
 * Get the string date from the database cursor and parse to an [ZonedDateTime]
 */
internal fun Cursor.getDate(index: Int): ZonedDateTime? {
    val string = getString(index) ?: return null
    // A null column gives null. A wrongly shaped string makes require throw
    // IllegalArgumentException, which is logged and turned into null.
    return try {
        // expected format: "yyyy-MM-dd HH:mm:ss", interpreted as UTC
        require(string.length == 19) { "Required string length of 19, found ${string.length}" }
        require(string[4] == '-') { "Missing required '-' at index 4" }
        require(string[7] == '-') { "Missing required '-' at index 7" }
        require(string[10] == ' ') { "Missing required ' ' at index 10" }
        require(string[13] == ':') { "Missing required ':' at index 13" }
        require(string[16] == ':') { "Missing required ':' at index 16" }
        // Fields are read digit by digit at fixed offsets. For example, "2024-03-05 14:07:09"
        // gives 2024, 3, 5, 14, 7 and 9, at offset UTC.
        val year = Character.digit(string[0], 10) * 1000 +
            Character.digit(string[1], 10) * 100 +
            Character.digit(string[2], 10) * 10 +
            Character.digit(string[3], 10)
        val month = Character.digit(string[5], 10) * 10 + Character.digit(string[6], 10)
        val day = Character.digit(string[8], 10) * 10 + Character.digit(string[9], 10)
        val hour = Character.digit(string[11], 10) * 10 + Character.digit(string[12], 10)
        val minute = Character.digit(string[14], 10) * 10 + Character.digit(string[15], 10)
        val second = Character.digit(string[17], 10) * 10 + Character.digit(string[18], 10)
        ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
    } catch (e: DateTimeException) {
        Log.verbose(LOG_TAG, "Error parsing database DateTime string: $string")
        null
    } catch (e: IllegalArgumentException) {
        Log.verbose(LOG_TAG, "Error parsing database DateTime string: $string")
        null
    }
}

/**
 * Get the optional int from the database cursor, null if column is a null value
 */
internal fun Cursor.getOptionalInt(index: Int): Int? {
    // isNull is checked first so that a NULL column stays distinct from a stored 0.
    return if (isNull(index)) null else getInt(index)
}

/**
 * Get the optional string from the database cursor, null if column is a null value
 */
internal fun Cursor.getOptionalString(index: Int): String? {
    // Returns null for a NULL column instead of passing it through getString.
    return if (isNull(index)) null else getString(index)
}
