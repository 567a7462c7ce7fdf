/*
 * Describes a gap on a day that spans timeStart to timeStop and carries a session count. Its key
 * is the object identifier and its time is the day, while name is exposed without belonging to the
 * interface.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class DefaultScheduleGapViewModel(
        private val id: ObjectIdentifier,
        val name: String,
        private val day: ZonedDateTime,
        override val timeStart: ZonedDateTime,
        override val timeStop: ZonedDateTime,
        override val sessionCount: Int
) : ScheduleGapViewModel {
    override val time: ZonedDateTime = day
    override val key: ObjectIdentifier = id
}
