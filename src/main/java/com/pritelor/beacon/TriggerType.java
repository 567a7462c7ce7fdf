package com.pritelor.beacon;

/**
 * When a beacon action fires: on entering a beacon's range, after staying in it, or on leaving it.
 */
public enum TriggerType {
    ARRIVAL,
    DWELL,
    DEPARTURE
}
