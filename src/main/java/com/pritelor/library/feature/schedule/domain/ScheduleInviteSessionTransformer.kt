/*
 * Converts a Session into an invite session schedule item, moving its start and stop into the
 * inherited zoneId and deriving the item's day from the zoned start.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleInviteSessionItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleInviteSessionItem
import java.time.temporal.ChronoUnit

open class ScheduleInviteSessionTransformer : TemporalItemTransformer() {

    open fun transformSession(session: Session): ScheduleInviteSessionItem {
        // atZoneSameInstant keeps the instant and changes only the zone, so truncating to days
        // below gives the calendar date in zoneId rather than in the session's own offset.
        val timeStart = session.timeStart.toOffsetDateTime().atZoneSameInstant(zoneId)
        val timeStop = session.timeStop.toOffsetDateTime().atZoneSameInstant(zoneId)
        // The identifier pairs the INVITE_SESSION type with the session id; the remaining fields
        // are copied from the session as they are.
        return DefaultScheduleInviteSessionItem(
            identifier = ObjectIdentifier(INVITE_SESSION, session.id),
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
