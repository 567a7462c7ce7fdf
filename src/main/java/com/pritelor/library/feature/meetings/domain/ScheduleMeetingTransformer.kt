/*
 * Converts a repository meeting into a schedule item, re-expressing its start and end in the base
 * transformer's zone and deriving the day from the start.
 */
package com.pritelor.library.feature.meetings.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.domain.model.ScheduleMeetingItem
import com.pritelor.library.feature.schedule.domain.TemporalItemTransformer
import java.time.temporal.ChronoUnit

open class ScheduleMeetingTransformer : TemporalItemTransformer() {

    open fun toScheduleItem(meeting: Meeting): ScheduleMeetingItem {
        // Converted once because both timeStart and day come from this zoned start.
        val timeStart = meeting.startTime.toOffsetDateTime().atZoneSameInstant(zoneId)
        return ScheduleMeetingItem(
                identifier = ObjectIdentifier(meetingType, meeting.externalId),
                name = meeting.name,
                timeStart = timeStart,
                timeStop = meeting.endTime.toOffsetDateTime().atZoneSameInstant(zoneId),
                day = timeStart.truncatedTo(ChronoUnit.DAYS),
                location = meeting.location
        )
    }
}
