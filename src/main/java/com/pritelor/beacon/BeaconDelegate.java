package com.pritelor.beacon;

import com.pritelor.beacon.visit.BeaconVisit;

import io.reactivex.Flowable;

/**
 * Delegate that supplies beacon visits
 */
public interface BeaconDelegate {

    /**
     * Get an emitter for the visits
     *
     * @return the emitter
     */
    Flowable<BeaconVisit> observeVisits();

    /**
     * Start listeners
     */
    void start();

    /**
     * Stop listeners
     */
    void stop();

    /**
     * This is one of four independent status checks, alongside isPermitted, isEnabled and
     * isRunning.
     */
    boolean isSupported();

    /**
     * Check if this app is able to monitor for beacons/geofences or not
     *
     * @return <code>true</code> if it is.
     */
    boolean isPermitted();

    /**
     * Check if the user enabled this service
     */
    boolean isEnabled();

    /**
     * Check if this service is running
     *
     * @return <code>true</code> if it is.
     */
    boolean isRunning();
}
