/*
 * Stand-in for play-services-maps' CameraUpdate (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). A camera move: the target and zoom it leads to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
