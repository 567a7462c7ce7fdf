package com.selbero.azimov.fragments;

import android.text.TextUtils;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.selbero.azimov.model.MapRegion;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A venue map with map regions: the tiles of the current region lie over the map (from the
 * region's tiles url template, {z}/{x}/{y}), the markers are the region's venues, and the
 * regions list lets the user change region. Venue filter changes reload the markers.
 */
public abstract class MapExtended_F extends Map_F {

    private static final int TILE_SIZE = 256;

    /**
     * The tiles url of the region shown, null until a region was loaded
     */
    protected String currentMapUrl;

    private TileOverlay tileOverlay;

    /**
     * @return the serial of the region to show
     */
    protected abstract long getCurrentSerial();

    @Override
    protected long getPrefKeySuffix() {
        return getCurrentSerial();
    }

    /**
     * @return the name of the region shown
     */
    protected String getActiveRegionName() {
        return MapRegion.getDisplayName();
    }

    /**
     * Show the tiles of a region (nothing changes when it is already shown)
     *
     * @param regionName the region's tiles url template
     * @param serial     the region's serial
     */
    protected void loadRegion(String regionName, long serial) {
        if (map == null) {
            return;
        }
        if (regionName != null && regionName.equals(currentMapUrl) && tileOverlay != null) {
            return;
        }
        clearOverlay(null);
        currentMapUrl = regionName;
        if (TextUtils.isEmpty(regionName)) {
            return;
        }
        final String template = regionName;
        UrlTileProvider provider = new UrlTileProvider(TILE_SIZE, TILE_SIZE) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                String url = template
                        .replace("{z}", Integer.toString(zoom))
                        .replace("{x}", Integer.toString(x))
                        .replace("{y}", Integer.toString(y));
                if (url.startsWith("/")) {
                    url = "file://" + url;
                }
                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        };
        tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(provider).zIndex(1f));
    }

    /**
     * Remove the region tiles from the map
     *
     * @param regionName the region whose tiles to remove; null for whatever is shown
     */
    protected void clearOverlay(String regionName) {
        if (tileOverlay != null && (regionName == null || regionName.equals(currentMapUrl))) {
            tileOverlay.remove();
            tileOverlay = null;
            currentMapUrl = null;
        }
    }

    /**
     * Lay out the bottom bar for the current configuration (the base map has none)
     */
    protected void setupBottomBar() {
    }

    /**
     * Show the current region again: its tiles and its markers
     */
    public void refreshMap() {
        loadRegion(MapRegion.getTilesUrl(getCurrentSerial()), getCurrentSerial());
        refreshMarkers();
    }

    /**
     * Let the user choose another region
     */
    protected void showRegionsList() {
        new MapRegionsList_F().show(getChildFragmentManager(), "map_regions");
    }

    /**
     * The venue filter changed: show the markers it keeps
     */
    public void onVenueFilterUpdated(VenueFilter_F.VenueFilterSubscriber.VenueFilterUpdated filter) {
        refreshMarkers();
    }
}
