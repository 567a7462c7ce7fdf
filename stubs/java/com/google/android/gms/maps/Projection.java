/*
 * Stand-in for play-services-maps' Projection (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). The region the camera shows, from its target, zoom and the view's size
 * (web mercator, 256 pixel tiles).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(LatLng target, float zoom, int width, int height) {
        double worldSize = 256 * Math.pow(2, zoom);
        double cx = MapView.worldX(target.longitude) * worldSize;
        double cy = MapView.worldY(target.latitude) * worldSize;
        LatLng southwest = new LatLng(latitude((cy + height / 2.0) / worldSize), (cx - width / 2.0) / worldSize * 360 - 180);
        LatLng northeast = new LatLng(latitude((cy - height / 2.0) / worldSize), (cx + width / 2.0) / worldSize * 360 - 180);
        visibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
