/*
 * Holds only the title text of one section header row.
 */
package com.pritelor.beacon.debug;

/**
 * Beacon status header
 */
class BeaconStatusHeader {
    public final String title;

    BeaconStatusHeader(String title) {
        this.title = title;
    }
}
