package com.selbero.azimov.otto

/**
 * Posted on the bus when a beacon triggered an action.
 */
class OnBeaconTrigger
