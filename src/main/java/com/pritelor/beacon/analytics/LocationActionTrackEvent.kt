/*
 * Analytics event for a beacon action during a visit: the base id and timestamp attributes plus
 * the action's serial under "action_id", reported under a fixed versioned event name.
 */
package com.pritelor.beacon.analytics

import com.pritelor.beacon.BeaconAction
import com.pritelor.beacon.visit.BeaconVisit

class LocationActionTrackEvent(visit: BeaconVisit, action: BeaconAction) : BeaconVisitTrackEvent(visit) {
    private val eventName = "location_action.v1"
    private val properties: Map<String, Any?>

    init {
        // Copies the base map rather than changing it, so the parent's attributes stay two entries
        // and this event gets three.
        properties = super.attributes
            .toMutableMap()
            .apply {
                put("action_id", action.serial)
            }
    }

    override val name: String get() {
        return eventName
    }

    override val attributes: Map<String, Any?> get() {
        return properties
    }
}
