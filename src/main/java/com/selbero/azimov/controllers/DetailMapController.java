package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Map_F;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to provide map data
 */
public class DetailMapController implements MapController,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The application context is used, so loaders and decoding do not hold the activity.
     */
    private final Context context;
    private Venue venue;

    private List<Venue> venues = new ArrayList<>();
    /**
     * Center defaults to (0, 0) and zoom to -1 until the camera loader delivers; getCenter and
     * getZoom return these defaults before then.
     */
    private LatLng center = new LatLng(0.0, 0.0);
    private float zoom = -1.0f;

    private OnMapDataReadyListener listener;

    /**
     * Constructor
     *
     * @param venue    the required venue
     * @param listener the data listener
     */
    public DetailMapController(final Venue venue,
                               final OnMapDataReadyListener listener
    ) {
        // get the context
        this.context = Controller.getAppContext();

        // A null or invalid venue leaves venue null and the list empty; onMapReady and initLoaders
        // then return early.
        if (venue != null && venue.isValid()) {
            // set the venue
            this.venue = venue;
            venues.add(venue);
        }
        this.listener = listener;
    }

    /**
     * Adds a marker to the map
     *
     * @param venue  the venue
     * @param bitmap an optional bitmap
     */
    final void addMarker(
            final Venue venue,
            final Bitmap bitmap
    ) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(venue.getLatLng());
        markerOptions.title(venue.name());
        // The title encodes the venue serial in the format built by buildMarkerTitle.
        markerOptions.snippet(buildMarkerTitle(venue.getSerial()));

        // set the bitmap if provided otherwise
        // use the default marker
        if (bitmap != null) {
            markerOptions.icon(
                    BitmapDescriptorFactory.fromBitmap(
                            bitmap
                    )
            );
        } else {
            markerOptions.icon(
                    BitmapDescriptorFactory.defaultMarker()
            );
        }

        // send marker
        listener.onMarkerReady(markerOptions, venue.getSerial());
    }

    /**
     * Adds all venue markers
     */
    private void addVenueMarkers() {
        // Venues without a name or a position are skipped. The pin url is looked up before the
        // position check.
        for (final Venue venue : venues) {
            if (TextUtils.isEmpty(venue.name())) {
                continue;
            }

            // get pin url
            final String snippet = getVenueSnippet(venue);
            if (venue.getLatLng() == null) {
                continue;
            }

            // A pin url triggers an asynchronous load; otherwise the bundled default pin is
            // decoded and used straight away.
            if (!TextUtils.isEmpty(snippet)) {
                // load icon
                loadVenueIcon(
                        snippet,
                        venue
                );
            } else {
                // make marker
                addMarker(
                        venue,
                        BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.default_venue_pin
                        )
                );
            }
        }
    }

    /**
     * Gets the venue pin url
     *
     * @param venue the venue object
     * @return the pin url
     */
    private String getVenueSnippet(final Venue venue) {
        // try to use the pin url settings
        final String pinUrl = venue.getPinUrl();
        // The venue's own pin url takes precedence over its category's pin picture.
        if (!TextUtils.isEmpty(pinUrl)) {
            return pinUrl;
        }

        // try to use category settings
        final VenueCategory vc = new VenueCategory(
                venue.getCategorySerial()
        );
        return vc.getPinPictureUrl();
    }

    /**
     * Gets the region key for the tiles
     *
     * @return the region key
     */
    private String getRegionKey() {
        // Requires a non-null venue; onMapReady checks this before calling.
        return MapRegion.getTilesUrlFromVenue(venue.getSerial());
    }

    /**
     * Loads venues
     *
     * @param cursor the cursor
     */
    private void loadVenues(final Cursor cursor) {
        // Column 0 is read as the venue serial. Each delivery rebuilds the list from the detail
        // venue and iterates from the first row.
        venues.clear();
        venues.add(venue);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final Venue v = new Venue(
                    cursor.getLong(0)
            );
            venues.add(v);
        }

        // if there are no venues use the current venue
        if (venues.isEmpty()) {
            // The empty fallback reuses the detail venue, which is non-null because loaders only
            // start when it is set.
            venues.add(venue);
        }

        // add markers
        addVenueMarkers();
    }

    /**
     * Loads icon to show the marker
     *
     * @param snippet the pin url
     * @param venue   the venue
     */
    private void loadVenueIcon(
            final String snippet,
            final Venue venue
    ) {
        ImageUtil.loadMapPin(snippet, new ImageUtil.MapMarkerCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // process bitmap, falling back to the bundled default pin
                final Bitmap pin = bitmap != null ? bitmap
                        : BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.default_venue_pin
                        );
                // The callback may arrive off the main thread, so the marker is added on it.
                Util.runOnMainThread(
                        () -> addMarker(
                                venue, pin
                        )
                );
            }
        });
    }

    /**
     * Builds marker title
     *
     * @param serial the venue serial
     * @return the marker title, base on constants in the map fragment
     */
    private String buildMarkerTitle(long serial) {
        // For example, serial 42 gives "VENUE – 42 –  ", matching the constants in Map_F.
        return Map_F.MarkerObject.TYPE.VENUE.name() + " – " + serial + " –  ";
    }

    /**
     * Loads the camera data from the cursor
     *
     * @param cursor the cursor
     */
    private void loadCameraData(final Cursor cursor) {
        // The venue's own position wins; columns 3 and 4 are only used when it has none. Zoom is
        // column 5 plus the config offset, so 15 with an offset of 1 gives 16. An empty cursor
        // leaves zoom at -1.
        this.center = this.venue.getLatLng();

        if (cursor.moveToFirst()) {
            // check if the center is set
            if (this.center == null) {
                double lat = cursor.getDouble(3);
                double lng = cursor.getDouble(4);
                this.center = new LatLng(
                        lat,
                        lng
                );
            }

            // load zoom level
            this.zoom = cursor.getFloat(5) +
                    CONFIG.getMapZoomOffset();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(
            int i,
            Bundle args
    ) {
        Loader<Cursor> cursorLoader = null;

        switch (i) {
            // This loader queries the venue's map region and feeds the camera data.
            case 1235233:
                // create query and return loader
                SqlQuery query = new SqlQuery();
                query.appendRaw(
                        MapRegion.buildVenueQuery(venue.getSerial())
                );
                cursorLoader = new SqlCursorLoader(
                        Controller.getInstance(),
                        query,
                        Database.getSqliteDb().getDatabase()
                );
                break;
            // venue is the detail venue, set in the constructor; this case is only
            // reached when that venue was set. Unknown ids return null.
            case 1235234:
                cursorLoader = venue.getLoader(
                        Controller.getAppContext()
                );
                break;
        }

        return cursorLoader;
    }


    @Override
    public LatLng getCenter() {
        return center;
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        if (this.venue == null) {
            return;
        }

        // download map tiles for the region if needed
        final String regionKey = getRegionKey();
        MapTileDownloader.download(
                context,
                regionKey,
                new OnStringListener() {
                    @Override
                    public void onResult(
                            boolean success,
                            String filePath,
                            boolean isRenew
                    ) {
                        // An overlay is added only when a file path came back.
                        if (filePath != null) {
                            Util.runOnMainThread(() -> {
                                MapOverlaysUtils.addFileTileOverlay(map, filePath);
                            });
                        }
                    }
                });
    }

    @Override
    public void initLoaders(final Activity activity) {
        // Loaders need a FragmentActivity and a venue; otherwise no map data is loaded.
        if (venue == null ||
                !(activity instanceof FragmentActivity)) {
            return;
        }

        // init loaders
        final FragmentActivity fa =
                (FragmentActivity) activity;
        LoaderManager.getInstance(fa).
                initLoader(1235233,
                        null, this);
        LoaderManager.getInstance(fa).
                initLoader(1235234,
                        null, this);
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public void onLoadFinished(
            Loader<Cursor> loader,
            Cursor data
    ) {
        switch (loader.getId()) {
            // The camera data is loaded before onDataReady so the listener reads the loaded center
            // and zoom.
            case 1235233:
                // load zoom and camera data
                loadCameraData(data);

                // modify UI
                listener.onDataReady();
                break;
            case 1235234:
                // load venues
                loadVenues(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // nothing here
    }
}
