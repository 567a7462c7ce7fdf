/*
 * Stand-in for play-services-maps' model.TileOverlayOptions (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). What a tile overlay is made of: its tile provider and z-index.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;
    float zIndex;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
