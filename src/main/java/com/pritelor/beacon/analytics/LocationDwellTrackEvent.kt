/*
 * Analytics event for time spent at a beacon location: the base visit attributes plus the visit's
 * dwellTime under "dwell_time", with a fixed event name.
 */
package com.pritelor.beacon.analytics

import com.pritelor.beacon.visit.BeaconVisit

class LocationDwellTrackEvent(visit: BeaconVisit) : BeaconVisitTrackEvent(visit) {
    private val eventName = "location_dwell.v1"
    private val properties: Map<String, Any?>

    init {
        properties = super.attributes
            .toMutableMap()
            .apply {
                put("dwell_time", visit.dwellTime)
            }
    }

    override val name: String get() {
        return eventName
    }

    override val attributes: Map<String, Any?> get() {
        return properties
    }
}
