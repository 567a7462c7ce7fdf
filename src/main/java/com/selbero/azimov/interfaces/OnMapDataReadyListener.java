package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Receives the map data of a details map: each venue's marker, then the end of the data.
 */
public interface OnMapDataReadyListener {

    void onMarkerReady(MarkerOptions options, long venueSerial);

    void onDataReady();
}
