package com.pritelor.proxy.personaltimes

import com.pritelor.core.model.Product
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingDataExtension
import com.pritelor.library.feature.meetings.api.MeetingService
import com.pritelor.library.feature.meetings.api.RemoteMeetingException
import com.pritelor.personaltimes.app.PersonalTimesAppComponent
import com.pritelor.personaltimes.app.domain.PersonalTimeDTO
import com.pritelor.proxy.meeting.ProxyMeetingService
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * The meetings feature's remote source where the proxy keeps personal times: the proxy's meetings
 * first, then the attendee's personal times, each tagged meeting_type personal_time, as
 * [ProxyMeetingsPTParser] merges them for the core's meeting sync. When the personal times can't be
 * read, the meetings stored stay as they are.
 */
open class ProxyMeetingsPTService(
    private val meetingService: MeetingService = ProxyMeetingService()
) : MeetingService {

    override suspend fun getMeetings(): List<Meeting> {
        val meetings = meetingService.getMeetings()
        val personalTimes = try {
            Product.getInstance().getAppComponent(PersonalTimesAppComponent::class.java)
                .personalTimesUseCase.getPersonalTimes().toList().blockingGet()
        } catch (e: Throwable) {
            throw RemoteMeetingException("Personal times could not be read", e)
        }
        return meetings + personalTimes.mapNotNull { toMeeting(it) }
    }

    /** Null for a personal time without an id, a name or its times. */
    protected open fun toMeeting(personalTime: PersonalTimeDTO): Meeting? {
        val id = personalTime.id ?: return null
        val start = personalTime.startTime ?: return null
        val end = personalTime.endTime ?: return null
        return Meeting(
            name = personalTime.name ?: return null,
            startTime = ZonedDateTime.ofInstant(start.toInstant(), ZoneId.of("UTC")),
            endTime = ZonedDateTime.ofInstant(end.toInstant(), ZoneId.of("UTC")),
            externalId = id,
            location = personalTime.location,
            description = personalTime.description?.takeIf { it.isNotBlank() }?.let { it + "\n\n" } ?: "",
            dataExtensions = listOf(MeetingDataExtension(id, "meeting_type", "personal_time"))
        )
    }
}
