/*
 * Holds a session's id, title and zoned start time.
 */
package com.pritelor.reminders.feature.data.model

import java.time.ZonedDateTime

data class Session(
    val id: String,
    val title: String,
    val timeStart: ZonedDateTime,
)
