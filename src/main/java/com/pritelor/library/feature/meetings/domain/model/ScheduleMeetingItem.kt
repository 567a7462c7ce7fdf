/*
 * Immutable schedule entry for a meeting, exposing the temporal item fields plus an optional
 * location and an extras map that starts out null.
 */
package com.pritelor.library.feature.meetings.domain.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.model.ExtraDataClonable
import java.time.ZonedDateTime

data class ScheduleMeetingItem(
        override val identifier: ObjectIdentifier,
        override val name: String,
        override val timeStart: ZonedDateTime,
        override val timeStop: ZonedDateTime,
        override val day: ZonedDateTime,
        val location: String?,
        val extraData: Map<String, Any>? = null
) : TemporalScheduleItem, ExtraDataClonable {

    /**
     * Returns a new copy with only the extras replaced, leaving this instance unchanged.
     */
    override fun withExtraData(extras: Map<String, Any>?): ExtraDataClonable = copy(extraData = extras)
}
