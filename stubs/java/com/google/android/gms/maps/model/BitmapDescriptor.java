/*
 * Stand-in for play-services-maps' model.BitmapDescriptor (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). A marker's icon: the bitmap drawn for it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
