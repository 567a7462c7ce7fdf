/*
 * Stand-in for play-services-maps' model.TileOverlay (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). A tile overlay the map keeps; the map asks its provider for the tiles it shows;
 * remove() takes it off the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> onMap;
    private final TileProvider tileProvider;
    private final float zIndex;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> onMap) {
        this.onMap = onMap;
        this.tileProvider = options.tileProvider;
        this.zIndex = options.zIndex;
        onMap.add(this);
    }

    /** The tile the overlay lays at x, y and zoom (null: none). */
    public Tile getTile(int x, int y, int zoom) {
        return tileProvider != null ? tileProvider.getTile(x, y, zoom) : null;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        onMap.remove(this);
    }
}
