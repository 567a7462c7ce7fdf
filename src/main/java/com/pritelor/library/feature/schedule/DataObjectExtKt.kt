/*
 * Converts an ObjectIdentifier into a DataObject subtype chosen by its type string.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.core.model.ObjectIdentifier
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue

/**
 * Returns null if the id isn't a Long or the type is unknown; for example, id "42" with type
 * "session" gives Event(42).
 */
public fun ObjectIdentifier.asDataObject(): DataObject? = id.toLongOrNull()?.let {
    when (objectType.type) {
        "entity" -> Index(it)
        "venue" -> Venue(it)
        "attendee" -> Attendee(it)
        "session" -> Event(it)
        else -> null
    }
}
