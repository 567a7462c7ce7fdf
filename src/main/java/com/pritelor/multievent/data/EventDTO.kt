/*
 * Immutable record of one event, passed between the API and the repository, with zoned start and
 * end times and a set of private access codes.
 */
package com.pritelor.multievent.data

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

data class EventDTO(
    val id: String,
    val title: String?,
    val startDateTime: ZonedDateTime,
    val endDateTime: ZonedDateTime,
    val timeZone: ZoneId,
    val city: String?,
    val country: String?,
    val latitude: Double?,
    val longitude: Double?,
    val image: String?,
    val thumbImage: String?,
    val backgroundImage: String?,
    val description: String?,
    val website: String?,
    val venue: String?,
    val isActive: Boolean,
    val originalId: String?,
    val originalCode: String?,
    val registrationLink: String?,
    val passwordResetPageUrl: String?,
    val authUrl: String?,
    val authToken: String?,
    val isLoginRequired: Boolean,
    val extra: String?,
    val isMagicLinkEnabled: Boolean,
    val accessDate: Date?,
    val isFeatured: Boolean,
    val privateCode: String?,
    val privateCodes: Set<String>,
    val minimumAppVersion: String?,
) {
    /**
     * True when either code field is non-empty; DefaultEventApi fills both only for private
     * events, so its featured and regular events give false.
     */
    val requiresPrivateCode: Boolean
        get() = !privateCode.isNullOrEmpty() || privateCodes.isNotEmpty()
}
