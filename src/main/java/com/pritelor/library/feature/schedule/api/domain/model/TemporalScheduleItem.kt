package com.pritelor.library.feature.schedule.api.domain.model

import com.pritelor.library.feature.filters.api.domain.TemporalFilterable
import java.time.ZonedDateTime

/**
 * A schedule item with a start and a stop time (sessions, private sessions, meetings...).
 */
interface TemporalScheduleItem : ScheduleItem, TemporalFilterable {
    val name: String

    override val day: ZonedDateTime
}
