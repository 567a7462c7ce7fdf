package com.pritelor.beacon.debug;

/**
 * Beacon status item
 */
class BeaconStatusItem {
    /**
     * A status row: what is checked, its current value and whether it is in a working state. The
     * adapter gives this class view type 1.
     */
    public final String title;
    public final String value;
    public final boolean active;

    BeaconStatusItem(String title, String value, boolean active) {
        this.title = title;
        this.value = value;
        this.active = active;
    }
}
