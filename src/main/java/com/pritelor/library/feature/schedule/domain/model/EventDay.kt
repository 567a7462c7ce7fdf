/*
 * Contract for a date that may be flagged as whole-day.
 */
package com.pritelor.library.feature.schedule.domain.model

import java.time.ZonedDateTime

interface EventDay {
    val day: ZonedDateTime
    val isAllDay: Boolean
}
