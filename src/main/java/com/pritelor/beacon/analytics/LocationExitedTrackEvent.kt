/*
 * Exit event for a beacon visit, carrying only the base id and timestamp attributes.
 */
package com.pritelor.beacon.analytics

import com.pritelor.beacon.visit.BeaconVisit

class LocationExitedTrackEvent(visit: BeaconVisit) : BeaconVisitTrackEvent(visit) {
    private val eventName = "location_exited.v1"

    override val name: String get() {
        return eventName
    }
}
