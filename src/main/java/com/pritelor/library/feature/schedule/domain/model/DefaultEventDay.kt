/*
 * Value holder for one event day and whether it is all-day.
 */
package com.pritelor.library.feature.schedule.domain.model

import java.time.ZonedDateTime

data class DefaultEventDay(
    override val day: ZonedDateTime,
    override val isAllDay: Boolean
) : EventDay
