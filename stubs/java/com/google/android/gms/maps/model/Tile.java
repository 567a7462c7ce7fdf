/*
 * Stand-in for play-services-maps' model.Tile (Google Maps needs Google Play services, which this host lacks; the
 * stand-in takes the served library's place in the build). One map tile: its size in pixels and its image bytes (PNG/JPEG).
 */
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
