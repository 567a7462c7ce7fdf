package com.pritelor.beacon.analytics

import com.pritelor.beacon.BeaconAction
import com.pritelor.beacon.visit.BeaconVisit

class LocationActionTrackEvent(visit: BeaconVisit, action: BeaconAction) : BeaconVisitTrackEvent(visit) {
    private val eventName = "location_action.v1"
    private val properties: Map<String, Any?>

    init {
        // Copies the base id and timestamp into a new map and adds action_id. The parent's map
        // stays unchanged.
        properties = super.getAttributes()
            .toMutableMap()
            .apply {
                put("action_id", action.actionId)
            }
    }

    override fun getName(): String {
        return eventName
    }

    override fun getAttributes(): Map<String, Any?> {
        return properties
    }
}
