package com.pritelor.registration.feature.data.model

import java.time.ZonedDateTime

/**
 * A simple data representation of a session.
 */
data class Session(
        val id: String,
        val title: String,
        val timeStart: ZonedDateTime,
        val timeStop: ZonedDateTime
)
