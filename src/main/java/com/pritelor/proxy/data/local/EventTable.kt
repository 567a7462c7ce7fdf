package com.pritelor.proxy.data.local

/**
 * Describes the sqlite tables in the Azimov database
 */
enum class EventTable {
    /**
     * The enum has no constants; it only groups the column lists.
     */
    ;

    /**
     * Select all events
     */
    object AllEvents {
        val columns =
            arrayOf(
                "event.serial",
                "event.name",
                "event.time_start",
                "event.time_stop",
                "venue.name",
                "event.picture_url",
                "event.subtitle",
            )
    }
}
