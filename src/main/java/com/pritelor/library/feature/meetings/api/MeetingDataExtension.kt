package com.pritelor.library.feature.meetings.api

/**
 * One extra key/value of a meeting.
 *
 * @property meetingId The external id of the meeting it belongs to
 */
data class MeetingDataExtension(
    val meetingId: String,
    val key: String,
    val value: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val pictureUrl: String? = null
)
