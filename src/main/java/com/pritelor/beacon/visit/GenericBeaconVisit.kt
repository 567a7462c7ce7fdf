package com.pritelor.beacon.visit

import com.pritelor.beacon.TriggerType

/**
 * A plain visit; equal visits have equal fields.
 */
data class GenericBeaconVisit(
    override val id: String,
    override val triggerType: TriggerType,
    override val rssi: Int?,
    override val timestamp: Long,
    override val dwellTime: Long,
    override val uaTag: String?
) : BeaconVisit
