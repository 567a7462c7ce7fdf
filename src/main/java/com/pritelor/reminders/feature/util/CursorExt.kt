package com.pritelor.reminders.feature.util

import android.database.Cursor
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

private val scheduleDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/**
 * Reads a schedule database time ("yyyy-MM-dd HH:mm:ss", in UTC) from the column at index. Null
 * when the value is null or not in that form.
 */
fun Cursor.parseDateTime(index: Int): ZonedDateTime? {
    val value = getString(index) ?: return null
    return try {
        LocalDateTime.parse(value, scheduleDateTimeFormatter).atZone(ZoneOffset.UTC)
    } catch (e: DateTimeParseException) {
        null
    }
}
