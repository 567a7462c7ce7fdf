/*
 * Converts between ObjectIdentifier and the azimov DataObject model: one direction maps type
 * strings to model classes, the other turns serial ids back into strings.
 */
package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.canonicalType

internal fun ObjectIdentifier.asDataObject(): DataObject? {
    // A non-numeric id yields null; for example "42" becomes 42L, while "abc" returns null.
    val id = this.id.toLongOrNull() ?: return null
    // Three session type strings collapse to Event, and unknown types return null.
    return when (this.objectType.type) {
        "entity" -> Index(id)
        "private_session", "invite_session",
        "session" -> Event(id)
        "venue" -> Venue(id)
        "attendee" -> Attendee(id)
        else -> return null
    }
}

// A null type falls back to the data object's canonical type
internal fun DataObject.asObjectIdentifier(type: String?): ObjectIdentifier {
    return ObjectIdentifier(
        objectType = ObjectType(type ?: canonicalType, detailsDisplayType),
        id = serialId.toString(),
    )
}
