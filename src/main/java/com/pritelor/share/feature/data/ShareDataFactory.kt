/*
 * Builds ShareData for a session identifier. getShareData dispatches on the object type, and
 * shareSessionData loads the Event, formats its time range, loads a thumbnail and takes or builds
 * a link. Templates, formatters, thumbnail size and time zone are read once at construction from
 * resources and CONFIG. Session times are converted into that zone before formatting.
 */
package com.pritelor.share.feature.data

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import com.pritelor.config.CONFIG
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.share.R
import com.pritelor.share.action.domain.ShareConfig
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Venue
import com.selbero.azimov.util.FileCache
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.Log
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * A helper class that prepares the share data from an object identifier.
 */
open class ShareDataFactory (
    internal val appInfoProvider: AppInfoProvider,
    internal val context: Context,
    internal val config: ShareConfig
) {
    /**
     * The templates go to String.format. The full one receives date, start, end and zone, the
     * partial one date, time and zone, and the display one date and the time_display text.
     */
    protected open val fullTimeTemplate:   String = context.getString(R.string.share_time_full)
    protected open val partialTimeTemplate: String = context.getString(R.string.share_time_partial)
    protected open val displayFormat:       String = context.getString(R.string.share_time_display)
    protected open val thumbnailSize:       Int = context.resources.getDimensionPixelSize(R.dimen.share_thumbnail_size)

    protected val timeFormatter:      DateTimeFormatter
    protected val dateFormatter:      DateTimeFormatter
    protected val timeZoneFormatter:  DateTimeFormatter
    protected val meridiemFormatter:  DateTimeFormatter
    protected val zoneId:             ZoneId

    init {
        // The pattern of the device's time format is reused in a java.time formatter, so shared
        // times follow the user's 12- or 24-hour setting.
        val timeFormat = android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat
        timeFormatter = DateTimeFormatter.ofPattern(timeFormat.toPattern())

        // The skeleton is turned into the locale's best pattern, so weekday, month and day appear
        // in local order and spelling.
        dateFormatter = DateTimeFormatter.ofPattern(
            android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE, MMMM d"))

        timeZoneFormatter = DateTimeFormatter.ofPattern("zzz")
        meridiemFormatter = DateTimeFormatter.ofPattern("a")

        // A null configured zone or an id that ZoneId.of rejects both end up as UTC.
        zoneId = try {
            ZoneId.of(CONFIG.getDefaultTimezone() ?: "UTC")
        } catch (ex: DateTimeException) {
            ZoneId.of("UTC")
        }
    }

    /**
     * Creates the share data from the object identifier.
     */
    open suspend fun getShareData(identifier: ObjectIdentifier): ShareData? {
        val appName  = context.getString(R.string.app_name)
        val eventName = appInfoProvider.createInfo().event?.title

        // Only the three session types produce data; every other type returns null.
        return when (identifier.objectType.type) {
            "private_session",
            "invite_session",
            "session" -> shareSessionData(identifier, eventName, appName)
            else -> null
        }
    }

    /**
     * The object's description is treated as the thumbnail URL and decoded to a square of
     * thumbnailSize pixels. Only the decode sits in the try; a failure there is logged and leads
     * to the placeholder drawable, as does a null URL.
     */
    protected open suspend fun loadThumbnail(dataObject: DataObject): Bitmap {
        var bitmap: Bitmap? = null

        val thumbnailUrl: String? = dataObject.description

        if (null != thumbnailUrl) {
            val file = FileCache.getInstance().downloadFileSync(thumbnailUrl)

            try {
                bitmap = ImageUtil.decodeFileBitmap(file, ImageUtil.Size(thumbnailSize, thumbnailSize))
            } catch (t: Throwable) {
                Log.verbose("ShareDataFactory", t.toString())
            }
        }

        if (null == bitmap) {
            val drawable = context.resources.getDrawable(
                R.drawable.share_thumbnail_placeholder,
                null
            )

            bitmap = drawable.toBitmap()
        }

        return bitmap
    }

    protected open suspend fun shareSessionData(identifier: ObjectIdentifier, eventName: String?, appName: String?): ShareData? {
        // Returns null when the id does not parse as a Long or the event has no name.
        val dataObject = Event(identifier.id.toLongOrNull() ?: return null)
        val title:     String = dataObject.name() ?: return null
        val startTime: ZonedDateTime? = dataObject.startDate?.let { ZonedDateTime.ofInstant(it.toInstant(), zoneId) }
        val endTime:   ZonedDateTime? = dataObject.endDate?.let { ZonedDateTime.ofInstant(it.toInstant(), zoneId) }
        val timeDisplay: String? = dataObject.getDataValue("time_display")

        val time: String? = formatTimeRange(startTime, endTime, timeDisplay)
        // A website_link value is used as is. Otherwise a fallback URL is built from the event
        // code (empty if absent), the app URL scheme and the identifier id.
        var link: String? = dataObject.getDataValue("website_link")

        val thumbnail = loadThumbnail(dataObject)

        val eventNameLabel =  ShareData.Label(null, eventName)
        val appNameLabel =  ShareData.Label(null, appName)
        // The list always holds two labels, and the time text may be null when the event has no
        // start date.
        val subtitleLabels = listOf(
            ShareData.Label(null, time),
            ShareData.Label(null, Venue(dataObject.venueId).name())
        )

        if (null == link) {
            val campaign  = appInfoProvider.createInfo().eventCode ?: ""
            val appHost   = context.getString(R.string.app_url_scheme)

            link = config.buildFallbackUrl(campaign, appHost, identifier.id)
        }

        return ShareData(
            thumbnail = thumbnail,
            title = title,
            eventName = eventNameLabel,
            appName = appNameLabel,
            subtitles = subtitleLabels,
            link = link
        )
    }

    /**
     * A time_display value replaces the computed times, and only the date still comes from
     * startDate. Without startDate, the result is null.
     */
    protected open fun formatTimeRange(startDate: ZonedDateTime?, endDate: ZonedDateTime?, timeDisplay: String?): String? =
        if (timeDisplay != null && null != startDate) {
            val date   = dateFormatter.format(startDate)
            String.format(displayFormat, date, timeDisplay)
        } else if (null != startDate) {
            val date   = dateFormatter.format(startDate)
            val time   = timeFormatter.format(startDate)
            var zone   = timeZoneFormatter.format(startDate)
            val zoneParts  = zone.split(":")

            // A zone text like GMT+05:00 splits into GMT+05 and 00. With zero minutes the minutes
            // are dropped, while GMT+05:30 or a name with no colon is kept whole.
            if ("00" == zoneParts.getOrNull(1)) {
                // Drop only the leading zero of the hour offset, e.g. "GMT+05" -> "GMT+5"
                zone = zoneParts[0].replace(Regex("(?<=[+-])0"), "")
            }

            if (endDate != null) {
                val endTime   = timeFormatter.format(endDate)

                val startMeridiem = meridiemFormatter.format(startDate)

                val endMeridiem = meridiemFormatter.format(endDate)

                // When both ends share the AM/PM marker, it is stripped from the start only. For
                // example, 9:00 AM and 11:00 AM become start 9:00 and end 11:00 AM, while 11:00 AM
                // to 1:00 PM keeps both markers.
                val startTime = if (startMeridiem == endMeridiem) {
                    time.replace(startMeridiem, "").trim()
                } else {
                    time
                }

                String.format(fullTimeTemplate, date, startTime, endTime, zone)
            } else {
                // Without an end date, only the start time and zone are shown.
                String.format(partialTimeTemplate, date, time, zone)
            }
        } else {
            null
        }
}
