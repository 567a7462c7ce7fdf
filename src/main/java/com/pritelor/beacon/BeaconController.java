package com.pritelor.beacon;

import androidx.annotation.NonNull;

import com.pritelor.beacon.visit.BeaconVisit;

/**
 * Controller that handles beacon visits
 */
public interface BeaconController {

    /**
     * Informs the controller a visit has occurred
     *
     * @param visit the visit
     */
    void handleVisit(@NonNull BeaconVisit visit);

}
