package com.pritelor.library.feature.meetings.api

import com.pritelor.core.model.ObjectIdentifier

/**
 * The local store of the attendee's meetings.
 */
interface LocalMeetingSource {
    /** All the stored meetings. */
    suspend fun getMeetings(): List<Meeting>

    /** The data extensions of the meetings among [objectIdentifiers]. */
    suspend fun getMeetingDataExtensions(objectIdentifiers: List<ObjectIdentifier>): List<MeetingDataExtension>

    /** Replace the stored meetings with [meetings]. */
    suspend fun syncMeetings(meetings: List<Meeting>)
}
