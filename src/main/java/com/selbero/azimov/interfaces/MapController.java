package com.selbero.azimov.interfaces;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Loads the data of a map (markers, overlays) and tells where the map is centred.
 */
public interface MapController {

    /**
     * Start loading the map data.
     */
    void initLoaders(Activity activity);

    /**
     * The map is ready to be drawn on.
     */
    void onMapReady(GoogleMap map);

    LatLng getCenter();

    float getZoom();
}
