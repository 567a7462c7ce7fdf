package com.pritelor.multievent.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * One event of the cluster guide as the server sends it. DefaultEventApi turns it into an EventDTO;
 * the integer flags are 0 or 1.
 */
@JsonClass(generateAdapter = true)
data class ClusterEvent(
    val id: String,
    val title: String? = null,
    @Json(name = "start_date_tz") val startDateTime: ZonedDateTime,
    @Json(name = "end_date_tz") val endDateTime: ZonedDateTime,
    @Json(name = "tz") val timeZone: ZoneId,
    val city: String? = null,
    val country: String? = null,
    @Json(name = "gps_lat") val latitude: Double? = null,
    @Json(name = "gps_lng") val longitude: Double? = null,
    @Json(name = "image_url") val image: String? = null,
    @Json(name = "thumb_image") val thumbImage: String? = null,
    @Json(name = "background_image_url") val backgroundImage: String? = null,
    val description: String? = null,
    val website: String? = null,
    val venue: String? = null,
    val active: Int = 0,
    @Json(name = "original_id") val originalId: String? = null,
    @Json(name = "original_code") val originalCode: String? = null,
    @Json(name = "registration_url") val registrationLink: String? = null,
    @Json(name = "password_reset_page_url") val passwordResetPageUrl: String? = null,
    @Json(name = "login_required") val loginRequired: Int = 0,
    @Json(name = "magic_link_enabled") val magicLinkEnabled: Int = 0,
    val extra: Extra? = null,
    @Json(name = "private_code") val privateCode: String? = null,
    @Json(name = "private_codes") val privateCodes: List<String>? = null,
    @Json(name = "min_android_build_version") val minimumAppVersion: String? = null,
) {
    /**
     * The event's "extra" object, read by ExtraAdapter: the whole object as JSON text, its "url"
     * (the event site that logs the attendee in) and its "api_token".
     */
    class Extra(
        extraJsonString: String?,
        eventSiteUrl: String?,
        accountsAuthToken: String?,
    ) {
        val extra: String? = extraJsonString
        val authUrl: String? = eventSiteUrl
        val authToken: String? = accountsAuthToken
    }
}
