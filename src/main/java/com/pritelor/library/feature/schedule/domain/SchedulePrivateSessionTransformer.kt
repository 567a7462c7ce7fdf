/*
 * Turns a stored private session into a schedule item identified as a private session. Start and
 * stop are moved to the same instant in the event's zone, and day is the start truncated to
 * midnight there. For example, a start of 23:30 UTC shown in a UTC+2 zone becomes 01:30 on the
 * next day, so day is that next day at 00:00.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.domain.model.DefaultSchedulePrivateSessionItem
import com.pritelor.library.feature.schedule.domain.model.SchedulePrivateSessionItem
import java.time.temporal.ChronoUnit

open class SchedulePrivateSessionTransformer : TemporalItemTransformer() {

    open fun toPrivateSessionItem(session: Session): SchedulePrivateSessionItem {
        val timeStart = session.timeStart.toOffsetDateTime().atZoneSameInstant(zoneId)
        val timeStop = session.timeStop.toOffsetDateTime().atZoneSameInstant(zoneId)
        return DefaultSchedulePrivateSessionItem(
            identifier = ObjectIdentifier(PRIVATE_SESSION, session.id),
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
