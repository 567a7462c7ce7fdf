/*
 * Stand-in for play-services-maps' model.VisibleRegion (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). The box the map's camera shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
