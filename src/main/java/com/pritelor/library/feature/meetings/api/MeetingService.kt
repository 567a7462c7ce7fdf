package com.pritelor.library.feature.meetings.api

/**
 * The remote service that provides the attendee's meetings.
 */
interface MeetingService {
    /**
     * Fetch all the meetings of the attendee.
     * @throws RemoteMeetingException when the service could not provide them
     */
    suspend fun getMeetings(): List<Meeting>
}
