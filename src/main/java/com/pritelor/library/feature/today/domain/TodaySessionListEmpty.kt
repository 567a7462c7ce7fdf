/*
 * A placeholder schedule item for a day with no sessions, carrying a title to show in place of the
 * missing entries.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import java.time.ZonedDateTime

data class TodaySessionListEmpty(
    val title: String,
    override val day: ZonedDateTime,
) : ScheduleItem {
    /**
     * Built from day alone, so two placeholders for the same instant and zone share an identifier
     * whatever their titles; being a body property, it stays out of data class equality.
     */
    override val identifier: ObjectIdentifier =
        ObjectIdentifier(ObjectType("today_empty"), day.toString())
}
