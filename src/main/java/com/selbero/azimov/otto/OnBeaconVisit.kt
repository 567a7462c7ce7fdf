package com.selbero.azimov.otto

import com.pritelor.beacon.visit.BeaconVisit

/**
 * Posted on the bus when a beacon visit was recorded.
 */
class OnBeaconVisit(val visit: BeaconVisit)
