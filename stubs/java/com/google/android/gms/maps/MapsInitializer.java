/*
 * Stand-in for play-services-maps' MapsInitializer (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). Nothing to set up for the stand-in renderer: it is always ready
 * (0, ConnectionResult.SUCCESS).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
