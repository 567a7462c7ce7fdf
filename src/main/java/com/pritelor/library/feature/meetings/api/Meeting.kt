package com.pritelor.library.feature.meetings.api

import java.time.ZonedDateTime

/**
 * A meeting of the attendee, as a [MeetingService] returns it and a [LocalMeetingSource] stores it.
 *
 * @property externalId The meeting's id on the remote service (the local original_id)
 * @property logoUrl The image shown at the top right of the meeting (the local top_right_image)
 * @property dataExtensions Extra key/values of the meeting; null when the service sent none
 */
data class Meeting(
    val name: String,
    val startTime: ZonedDateTime,
    val endTime: ZonedDateTime,
    val externalId: String,
    val location: String? = null,
    val logoUrl: String? = null,
    val color: String? = null,
    val description: String? = null,
    val dataExtensions: List<MeetingDataExtension>? = null
)
