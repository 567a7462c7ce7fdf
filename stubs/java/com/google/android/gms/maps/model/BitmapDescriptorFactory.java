/*
 * Stand-in for play-services-maps' model.BitmapDescriptorFactory (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). Marker icons from a bitmap, a drawable resource, or the default pin (no bitmap: the
 * map draws a plain pin).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbero.azimov.Controller;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(Controller.getAppContext().getResources(), resourceId));
    }
}
