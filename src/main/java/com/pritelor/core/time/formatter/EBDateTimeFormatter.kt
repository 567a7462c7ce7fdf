package com.pritelor.core.time.formatter

import java.time.ZonedDateTime

/**
 * Turns a zoned start/end pair into one display string. A non-empty pre-formatted value takes
 * precedence.
 */
interface EBDateTimeFormatter {

    /**
     * Formats the start and end [ZonedDateTime]s for display given an optional pre-formatted value
     * which can be used as an override if the transformed value should not be returned.
     * @param start Optional [ZonedDateTime] start time of the event.
     * @param end [ZonedDateTime] end, or start, time of the event. Cannot be null.
     * @param startFormatted Optional pre-formatted [String] which may be used as an override.
     * @return The formatted dateTime [String].
     */
    fun format(start: ZonedDateTime?, end: ZonedDateTime?, startFormatted: String?): String
}
