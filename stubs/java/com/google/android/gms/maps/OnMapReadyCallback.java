/*
 * Stand-in for play-services-maps' OnMapReadyCallback (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). Called with the map once it is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
