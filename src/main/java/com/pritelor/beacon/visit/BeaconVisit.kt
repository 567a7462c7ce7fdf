package com.pritelor.beacon.visit

import com.pritelor.beacon.TriggerType

/**
 * One beacon (or geofence) event reported by a delegate.
 */
interface BeaconVisit {
    /**
     * The beacon's serial (or original serial)
     */
    val id: String

    val triggerType: TriggerType

    /**
     * The signal strength when known
     */
    val rssi: Int?

    /**
     * When it happened, in epoch milliseconds
     */
    val timestamp: Long

    /**
     * How long the device stayed in range, in milliseconds (dwell visits)
     */
    val dwellTime: Long

    /**
     * A push tag to set for this visit, if any
     */
    val uaTag: String?
}
