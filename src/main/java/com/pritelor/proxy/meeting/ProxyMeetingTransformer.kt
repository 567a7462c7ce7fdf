/*
 * Converts a proxy meeting record into a library Meeting. It parses the start and end strings as
 * ISO 8601 instants placed in UTC, and rejects the record if either fails to parse. A plain-text
 * description is built from up to four sections: the free description, the mapped status, the
 * organizer and the participants. Each section takes its heading from the config. Data extensions
 * are copied with the meeting id attached. The open, protected members let subclasses change the
 * formatting.
 */
package com.pritelor.proxy.meeting

import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingDataExtension
import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale

open class ProxyMeetingTransformer(protected val config: ProxyConfig) {

    protected open fun buildDescription(proxyMeeting: ProxyMeetingResponse.Data.Meeting): String {
        // A blank description is treated as absent, so the builder starts empty.
        return StringBuilder(proxyMeeting.description?.takeIf { it.isNotBlank() }
            .orEmpty()).apply {
            // The blank-line separator goes in only when a description precedes the status
            // section.
            if (isNotEmpty()) {
                appendLine()
                appendLine()
            }
            config.meetingStatusMapping?.let { map ->
                proxyMeeting.status?.let { proxyStatus ->
                    val status = map.optString(proxyStatus.lowercase(Locale.ROOT), proxyStatus)
                    if (status.isNotBlank()) {
                        append(config.meetingStatusTitle).appendLine()
                        append(status)
                    }
                }
            }
            proxyMeeting.organizer?.let { organizer ->
                appendLine()
                appendLine()
                append(config.meetingOrganizerTitle).appendLine()
                appendPerson(organizer)
            }
            proxyMeeting.participants?.takeIf { it.isNotEmpty() }?.let { participants ->
                appendLine()
                appendLine()
                append(config.meetingParticipantsTitle).appendLine()
                participants.forEachIndexed { index, proxySpeaker ->
                    appendPerson(proxySpeaker)
                    // Participants are separated by single line breaks, with none after the last.
                    // With three participants, breaks follow index 0 and index 1.
                    if (index < participants.size - 1) {
                        appendLine()
                    }
                }
            }

        }.toString()
    }

    protected open fun StringBuilder.appendPerson(person: ProxyMeetingResponse.Data.Meeting.Person) {
        // Produces "Name, Title - Company", and skips a blank title or a blank company.
        append(person.name)
        person.title?.takeIf { it.isNotBlank() }?.let { append(", ").append(person.title) }
        person.company?.takeIf { it.isNotBlank() }?.let { append(" - ").append(person.company) }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun buildDataExtensions(meeting: ProxyMeetingResponse.Data.Meeting): List<MeetingDataExtension>? {
        // A null extension list stays null rather than becoming empty.
        return meeting.dataExtensions?.map {
            MeetingDataExtension(
                meeting.id,
                it.key,
                it.value,
                it.title,
                it.subtitle,
                it.pictureUrl
            )
        }
    }

    protected open fun parseTime(timeString: String): ZonedDateTime? {
        val milli =
            DateUtil.parseIso8601(timeString)?.time ?: run {
                Log.error(
                    TAG,
                    "Could not parse meeting date of $timeString"
                )
                return null
            }
        return try {
            // The instant is always expressed in UTC, whatever offset the source string carried.
            ZonedDateTime.ofInstant(Instant.ofEpochMilli(milli), ZoneId.of("UTC"))
        } catch (e: DateTimeException) {
            Log.errorWithThrowable(TAG, "Error when parsing meeting date of $timeString ", e)
            null
        }
    }

    fun toMeeting(proxyMeeting: ProxyMeetingResponse.Data.Meeting): Meeting? {
        // If either time is unparseable the whole meeting yields null, and the caller then drops
        // it.
        val start = parseTime(proxyMeeting.startTime) ?: return null
        val end = parseTime(proxyMeeting.endTime) ?: return null
        return Meeting(
            name = proxyMeeting.name,
            startTime = start,
            endTime = end,
            externalId = proxyMeeting.id,
            location = proxyMeeting.location?.name,
            logoUrl = proxyMeeting.picture,
            description = buildDescription(proxyMeeting),
            dataExtensions = buildDataExtensions(proxyMeeting)
        )
    }

    private companion object {
        const val TAG = "ProxyMeetingTransformer"
    }
}
