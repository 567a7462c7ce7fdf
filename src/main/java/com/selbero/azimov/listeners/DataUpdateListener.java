package com.selbero.azimov.listeners;

/**
 * Told when the data of a controller was updated.
 */
public interface DataUpdateListener {

    void onDataUpdated();
}
