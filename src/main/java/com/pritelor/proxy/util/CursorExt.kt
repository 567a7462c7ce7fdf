package com.pritelor.proxy.util

import android.database.Cursor
import com.pritelor.registration.feature.util.getDate as getUtcDate
import java.time.ZonedDateTime

/**
 * The cursor's rows as a sequence: each step moves the cursor to the next row and yields it, so a
 * row must be read before the next step.
 */
fun Cursor.asSequence(): Sequence<Cursor> = generateSequence { if (moveToNext()) this else null }

/**
 * Reads a "yyyy-MM-dd HH:mm:ss" column as a UTC date-time, or null when it is missing or malformed.
 */
fun Cursor.getDate(index: Int): ZonedDateTime? = getUtcDate(index)
