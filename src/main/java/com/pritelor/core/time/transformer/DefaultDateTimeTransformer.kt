package com.pritelor.core.time.transformer

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

/**
 * Default helper class for transforming [Date]s to [ZonedDateTime]s.
 *
 * @param eventTimezone [String] valid IANA timezone of the event being transformed.
 * @param hybridInPerson [Boolean] Flag for using [eventTimezone] as the transformed output.
 * @param systemTimezone [String] Optional IANA timezone ID used as transformed output.
 */
class DefaultDateTimeTransformer(
    eventTimezone: String,
    hybridInPerson: Boolean,
    systemTimezone: String? = null
) : DateTimeTransformer(
    eventTimezone = eventTimezone,
    hybridInPerson = hybridInPerson,
    systemTimezone = systemTimezone
) {

    /**
     * Transforms the input [start] and [end] into ZonedDateTimes as a [Pair].
     */
    override fun toZonedRange(start: Date?, end: Date?): Pair<ZonedDateTime?, ZonedDateTime?> {
        // A Date holds only an instant, so UTC is just a carrier zone here; convertToZone re-zones
        // the result. A null input stays null.
        val startZoned = start?.toInstant()?.atZone(ZoneId.of("UTC"))
        val endZoned = end?.toInstant()?.atZone(ZoneId.of("UTC"))

        return convertToZone(startZoned, endZoned)
    }

    /**
     * Converts the input [start] and [end] to the desired [ZoneId] as a [Pair] of [ZonedDateTime]s.
     */
    fun convertToZone(
        start: ZonedDateTime?,
        end: ZonedDateTime?
    ): Pair<ZonedDateTime?, ZonedDateTime?> {
        // atZoneSameInstant keeps the instant and changes the wall clock, e.g. 12:00Z in
        // America/New_York under standard time becomes 07:00-05:00.
        val formattedStart =
            start?.toOffsetDateTime()?.atZoneSameInstant(zoneId)

        val formattedEnd =
            end?.toOffsetDateTime()?.atZoneSameInstant(zoneId)

        return Pair(formattedStart, formattedEnd)
    }
}
