/*
 * Holds one beacon row's fields unchanged; its actions are not stored but fetched from the
 * factory's link DAO on demand.
 */
package com.pritelor.beacon;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * A beacon device of the schedule database; its actions come from the beacon links.
 */
public class DefaultBeaconDevice implements BeaconDevice {

    private final BeaconDAOFactory factory;
    private final String serial;
    private final String major;
    private final String minor;
    private final String label;
    private final String originalSerial;

    public DefaultBeaconDevice(@NonNull BeaconDAOFactory factory,
                               String serial,
                               String major,
                               String minor,
                               String label,
                               String originalSerial) {
        this.factory = factory;
        this.serial = serial;
        this.major = major;
        this.minor = minor;
        this.label = label;
        this.originalSerial = originalSerial;
    }

    @Override
    public Set<BeaconAction> getActions() {
        // Looked up on each call, so the set follows the link DAO's latest load; an unknown serial
        // gives an empty set.
        return this.factory.getBeaconLinkDao().getActions(this.serial);
    }

    @Override
    public String getOriginalSerial() {
        // DefaultBeaconController falls back to matching a visit's id against this value when no
        // device has that serial.
        return this.originalSerial;
    }

    @Override
    public String getSerial() {
        return this.serial;
    }

    public String getMajor() {
        return this.major;
    }

    public String getMinor() {
        return this.minor;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String toString() {
        return "DefaultBeaconDevice{serial=" + serial + ", major=" + major + ", minor=" + minor
            + ", label=" + label + ", originalSerial=" + originalSerial + '}';
    }
}
