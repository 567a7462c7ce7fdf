package com.selbero.azimov.model

import java.util.Locale

/**
 * Returns the canonical type for this object as expected by the server
 */
val DataObject.canonicalType: String get() = when (this) {
    is Event -> "session"
    is Attendee -> "attendee"
    is Venue -> "venue"
    is Index -> "entity"
    else -> typeName.lowercase(Locale.ROOT)
}
