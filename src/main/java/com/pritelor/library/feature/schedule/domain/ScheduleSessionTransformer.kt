/*
 * Builds a session schedule item from a stored session, keyed by the SESSION type and the
 * session's id. Both times go through their offset to the same instant in the event's zone before
 * the day is taken. For example, a start of 22:00 at UTC-5 becomes 04:00 in a UTC+1 zone, so day
 * is the following midnight.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem
import java.time.temporal.ChronoUnit

open class ScheduleSessionTransformer : TemporalItemTransformer() {

    open fun toScheduleSessionItem(session: Session): ScheduleSessionItem {
        val timeStart = session.timeStart.toOffsetDateTime().atZoneSameInstant(zoneId)
        val timeStop = session.timeStop.toOffsetDateTime().atZoneSameInstant(zoneId)
        return DefaultScheduleSessionItem(
            identifier = ObjectIdentifier(SESSION, session.id),
            title = session.title,
            day = timeStart.truncatedTo(ChronoUnit.DAYS),
            timeStart = timeStart,
            timeStop = timeStop,
            venue = session.venue,
            categoryIds = session.categories,
            pictureUrl = session.pictureUrl,
            subtitle = session.subtitle,
            timeDisplay = session.timeDisplay
        )
    }
}
