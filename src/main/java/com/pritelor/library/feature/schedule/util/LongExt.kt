/*
 * Turns epoch milliseconds into a UTC ZonedDateTime; 0 gives 1970-01-01T00:00Z.
 */
package com.pritelor.library.feature.schedule.util

import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime

internal fun Long.toZonedDateTime(): ZonedDateTime = ZonedDateTime.ofInstant(
    Instant.ofEpochMilli(this),
    ZoneOffset.UTC,
)
