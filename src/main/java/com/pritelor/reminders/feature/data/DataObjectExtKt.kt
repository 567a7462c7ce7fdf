/*
 * Turns an ObjectIdentifier into a DataObject model, or returns null when the conversion fails.
 */
package com.pritelor.reminders.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue

fun ObjectIdentifier.asDataObject(): DataObject? {
    // A non-numeric id such as "abc" gives null here instead of throwing.
    val longValue = id.toLongOrNull()
        ?: return null

    // The type string picks the model class; any type outside these four cases gives null.
    return when (objectType.type) {
        "entity" -> Index(longValue)
        "venue" -> Venue(longValue)
        "attendee" -> Attendee(longValue)
        "session" -> Event(longValue)
        else -> null
    }
}
