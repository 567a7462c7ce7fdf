/*
 * Stand-in for play-services-maps' CameraUpdateFactory (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). Camera moves the code asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
