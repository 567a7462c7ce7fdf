package com.pritelor.core.time.transformer

import com.selbero.azimov.util.Log
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

/**
 * Helper class for transforming [Date]s to [ZonedDateTime]s.
 *
 * @param eventTimezone [String] valid IANA timezone of the event being transformed.
 * @param hybridInPerson [Boolean] Flag for using [eventTimezone] as the transformed output.
 * @param systemTimezone [String] Optional IANA timezone ID used as transformed output.
 */
abstract class DateTimeTransformer(
    eventTimezone: String,
    hybridInPerson: Boolean,
    systemTimezone: String?
) {

    val zoneId: ZoneId

    /**
     * zoneId is fixed at construction. With hybridInPerson it is the event zone; otherwise it is
     * systemTimezone or, if that is null, the device default. An invalid ID in any branch ends in
     * UTC, so zoneId is always set.
     */
    init {
        zoneId = try {
            if (hybridInPerson) {
                ZoneId.of(eventTimezone)
            } else {
                if (systemTimezone != null) {
                    ZoneId.of(systemTimezone) ?: ZoneId.systemDefault()
                } else {
                    ZoneId.systemDefault()
                }
            }
        } catch (exception: DateTimeException) {
            // Use UTC as the last resort if the timezone string is invalid.
            Log.error(TAG, "Unable to parse timezone. Using default of UTC.")
            ZoneId.of("UTC")
        }
    }

    /**
     * Either bound may be null, and each side of the pair is nullable.
     */
    abstract fun toZonedRange(
        start: Date?,
        end: Date?
    ): Pair<ZonedDateTime?, ZonedDateTime?>

    companion object {
        private const val TAG = "DateTimeTransformer"
    }
}
