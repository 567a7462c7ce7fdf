/*
 * Filter criteria passed to getFilteredSessions, with every field nullable.
 */
package com.pritelor.library.feature.schedule.api.data.model

import java.time.ZonedDateTime

data class SessionsFilter(
    val timeStart: ZonedDateTime?,
    val timeStop: ZonedDateTime?,
    val categoryIds: List<String>?
)
