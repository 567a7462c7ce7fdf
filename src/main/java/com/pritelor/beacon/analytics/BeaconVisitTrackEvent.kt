/*
 * Base analytics event for a beacon visit that exposes the visit's id and timestamp as its shared
 * attribute map.
 */
package com.pritelor.beacon.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.beacon.visit.BeaconVisit

abstract class BeaconVisitTrackEvent(visit: BeaconVisit) : TrackEvent {
    private val properties: Map<String, Any?>

    init {
        properties = mapOf(
            "id" to visit.id,
            "timestamp" to visit.timestamp
        )
    }

    override val attributes: Map<String, Any?> get() {
        return properties
    }
}
