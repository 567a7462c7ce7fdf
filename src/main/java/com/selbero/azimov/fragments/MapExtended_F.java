package com.selbero.azimov.fragments;

import android.text.TextUtils;

import com.google.android.gms.maps.model.TileOverlay;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.Util;


/**
 * A venue map with map regions: the tiles of the current region lie over the map (from the
 * region's tiles archive, downloaded by MapTileDownloader), the markers are the region's venues, and the
 * regions list lets the user change region. Venue filter changes reload the markers.
 */
public abstract class MapExtended_F extends Map_F {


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
        // the region's tiles archive (tiles_url) is downloaded and unzipped by MapTileDownloader, as
        // the venue map's are; the tiles of its folder lie over the map
        final String tilesUrl = regionName;
        MapTileDownloader.download(requireContext(), tilesUrl, (success, filePath, isRenew) -> {
            if (filePath != null) {
                Util.runOnMainThread(() -> {
                    if (map != null && tilesUrl.equals(currentMapUrl) && tileOverlay == null) {
                        tileOverlay = MapOverlaysUtils.addFileTileOverlay(map, filePath);
                    }
                });
            }
        });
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
