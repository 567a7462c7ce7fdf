/*
 * Stand-in for play-services-maps' model.CameraPosition (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). Where the camera looks (target) and how near (zoom).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
