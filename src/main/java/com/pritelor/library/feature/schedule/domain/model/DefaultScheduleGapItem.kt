package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import java.time.ZonedDateTime

/**
 * A gap in My Agenda: the time from timeStart to timeStop during which sessionCount sessions
 * were filtered out.
 */
data class DefaultScheduleGapItem(
    override val identifier: ObjectIdentifier,
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    val sessionCount: Int
) : TemporalScheduleItem {
    /**
     * A gap has no title of its own; its identifier's value is its time range.
     */
    override val name: String
        get() = identifier.id
}
