/*
 * Stand-in for play-services-maps' model.LatLngBounds (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). A box: its south-west and north-east corners.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
