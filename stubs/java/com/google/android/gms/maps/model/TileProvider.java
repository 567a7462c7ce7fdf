/*
 * Stand-in for play-services-maps' model.TileProvider (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). Hands the map the tile at x, y and zoom (null: none there).
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
