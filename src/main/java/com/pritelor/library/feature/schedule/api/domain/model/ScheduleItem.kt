package com.pritelor.library.feature.schedule.api.domain.model

import com.pritelor.core.model.Identifiable
import java.time.ZonedDateTime

/**
 * One row of the schedule lists. day is the start of the item's day, or null when it has no time
 * yet (TBA).
 */
interface ScheduleItem : Identifiable {
    val day: ZonedDateTime?
}
