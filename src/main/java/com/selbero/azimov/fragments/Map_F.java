/*
 * Hosts a Google map in a child fragment and keeps venue markers on it in step with lists of venue
 * ids. onStart adds an AzimovSupportMapFragment into container R.id.b4 when no map exists yet.
 * Once that fragment attaches, getMapAsync hands the map to onMapReady, which sets the map type,
 * listeners and info window adapter. Venue cursors are read on a background pool into capped id
 * lists and posted to the main thread. Another pool task then adds markers for the valid venues
 * and, on the main thread, removes any marker whose id is missing from the list. Each marker
 * carries a "TYPE-id-title" snippet that parseMarkerObject reads back for info windows and clicks,
 * while camera idle events either clamp zoom to saved bounds or call the subclass's
 * refreshMarkers.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.map.MapRegion;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.map.AzimovSupportMapFragment;
import com.selbero.azimov.map.ShareMarkerUtil;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class Map_F extends AzimovDialog_F implements
        GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnInfoWindowClickListener,
        AzimovSupportMapFragment.OnMapFragmentAttachedListener {

    /**
     * Map used to show the points
     */
    protected GoogleMap map;

    /**
     * The current markers. By id
     */
    private final LongSparseArray<Marker> markers = new LongSparseArray<>();

    /**
     * The selected marker
     */
    private long selectedMarkerId = -1;

    /**
     * The last integer zoom level seen
     */
    private int lastZoom = -1;

    /**
     * Called to get the default latitude. Eg: if you want to show
     * a default location.
     */
    protected double defaultLatitude() {
        return INFO.getDefaultLatitude();
    }

    /**
     * Called to get the default longitude. Eg: if you want to show
     * a default location.
     */
    protected double defaultLongitude() {
        return INFO.getDefaultLongitude();
    }

    /**
     * Default zoom
     */
    protected float defaultZoom() {
        return 15f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout u0 must hold the container R.id.b4, because ensureMap adds the map fragment into
        // it and onMapFragmentAttached looks the fragment up there.
        return inflater.inflate(R.layout.u0, container, false);
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.clear();
        }
        super.onDestroyView();
    }

    /**
     * Get the preference key suffix
     */
    protected abstract long getPrefKeySuffix();

    /**
     * Runs on every camera idle. Saved bounds are read from Prefs under keys suffixed with
     * getPrefKeySuffix(), so each subclass keeps its own, and they default to the map's own min
     * and max zoom. At most one of three actions happens: move back to the saved centre, clamp to
     * the max zoom, or refresh markers.
     */
    protected void applySavedZoom(CameraPosition position) {
        /*
         * Take zoom and apply previous
         */
        float zoom = position.zoom;
        float minZoom = Prefs.getDefault().getFloat(
                "PREF_SAVED_ZOOM_MIN" + getPrefKeySuffix(),
                map.getMinZoomLevel());

        float maxZoom = Prefs.getDefault().getFloat(
                "PREF_SAVED_ZOOM_MAX" + getPrefKeySuffix(),
                map.getMaxZoomLevel());

        // Zooming out past the saved minimum animates to the saved centre, or to the defaults, at
        // that minimum. For example, with min 12 and zoom 10 the camera moves to 12. The animation
        // ends in another camera idle, which then reaches the later branches.
        if (zoom < minZoom) {
            // move to saved
            double savedLat = Prefs.getDefault().getDouble(
                    "PREF_SAVED_LAT" + getPrefKeySuffix(),
                    defaultLatitude());
            double savedLon = Prefs.getDefault().getDouble(
                    "PREF_SAVED_LON" + getPrefKeySuffix(),
                    defaultLongitude());
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    savedLat, savedLon), minZoom);
            map.animateCamera(update);
        } else if (zoom > maxZoom && minZoom <= maxZoom) {
            // clamp to the max zoom at the current target
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                    position.target, maxZoom);
            // The minZoom <= maxZoom guard keeps inconsistent saved bounds from clamping. With min
            // 12, max 18 and zoom 19.5, the camera is pulled back to 18 at its current target.
            map.animateCamera(update);
        } else if (isAdded() && getView() != null) {
            // Markers refresh only while the zoom is within bounds and the view exists. With
            // persistent markers every idle refreshes. Otherwise only a change in integer zoom
            // does: 14.2 to 14.8 keeps lastZoom at 14 and skips, while 14.8 to 15.1 refreshes.
            if (CONFIG.isPersistentMapMarkers()) {
                refreshMarkers();
            } else if (lastZoom != ((int) zoom)) {
                lastZoom = (int) zoom;
                refreshMarkers();
            }
        }
    }

    /**
     * Setup the map
     */
    public void setupMap() {
        setupMap2();
    }

    /**
     * Set up the markers
     */
    protected void onVenueCursor(final Cursor cursor) {
        if (cursor == null)
            return;

        // The cursor is read on the default pool. collectVenueIds then posts the ids to the main
        // thread, and updateVenues sends them back to the pool.
        ThreadManager.defaultPool().execute(() -> collectVenueIds(cursor));
    }

    /**
     * Set the venues
     *
     * @param venueIds
     */
    protected void updateVenues(final List<Long> venueIds) {
        if (venueIds == null)
            return;

        // Venue lookups run on the pool. Every add or remove of a map marker is posted back to the
        // main thread.
        ThreadManager.defaultPool().execute(() -> syncVenueMarkers(venueIds));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calling this from onStart means each start adds the map fragment again if no map has
        // been set yet.
        initMap();
    }

    /**
     * Adds the map fragment if no map is set yet
     */
    protected void initMap() {
        ensureMap();
    }

    /**
     * Called to refresh the markers
     */
    protected abstract void refreshMarkers();

    @Override
    public void onMapFragmentAttached() {

        Fragment fragment = getChildFragmentManager()
                .findFragmentById(R.id.b4);

        // Only an AzimovSupportMapFragment at R.id.b4 leads to a map request. Any other fragment
        // there leaves map unset.
        if (fragment instanceof AzimovSupportMapFragment) {
            ((AzimovSupportMapFragment) fragment).getMapAsync(map ->
                    Map_F.this.onMapReady(map));
        }
    }

    protected void setSelectedMarkerId(long markerId) {
        // This only records the id. clearSelection, run after each venue sync, hides that marker's
        // info window and resets the id to -1.
        selectedMarkerId = markerId;
    }

    /**
     * Setup the map
     */
    protected void setupMap2() {
        ViewGroup viewGroup = null;
        View view = getView();

        // The root is made a transparent region only when it is a ViewGroup. That same ViewGroup,
        // or null, becomes the parent used to inflate the info window layout.
        if (view instanceof ViewGroup) {
            viewGroup = ((ViewGroup) view);
            viewGroup.requestTransparentRegion(view);
        }

        // disable satellite map if its not
        // enabled via the configs
        int mapType;
        if (CONFIG.isSatelliteMapView()) {
            mapType = GoogleMap.MAP_TYPE_SATELLITE;
        } else {
            mapType = GoogleMap.MAP_TYPE_NORMAL;
        }
        // map must already be set here. onMapReady calls setupMap only after storing a non-null
        // map.
        map.setMapType(mapType);

        map.setOnCameraIdleListener(this);
        map.setOnMarkerDragListener(this);

        // The adapter reuses parseMarkerObject, so the venue or pin detection in info windows
        // matches onInfoWindowClick.
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter(
                requireContext(), viewGroup, this::parseMarkerObject));

        map.setOnInfoWindowClickListener(this);
    }

    protected MarkerObject parseMarkerObject(Marker marker) {
        MarkerObject result = null;
        String markerSnippet = marker.getSnippet();
        // Java's split drops trailing empty strings. "VENUE-42- " gives ["VENUE","42"," "], which
        // is three parts, while a title containing a dash gives more parts and the result is null.
        String[] parts = markerSnippet.split("-");

        if (parts.length == 3) {
            // The first part sets the type; a value that matches neither enum name leaves the type
            // null.
            result = new MarkerObject(parts[0], parts[1], parts[2]);
        }

        return result;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        MarkerObject marker_venue_object = parseMarkerObject(marker);

        if (marker_venue_object != null) {
            // A VENUE marker starts navigation to that venue id and a USER_PIN marker shows share
            // actions. A null object or null type does nothing.
            if (marker_venue_object.type == MarkerObject.TYPE.VENUE) {
                long id = marker_venue_object.id;
                new Venue(id).postNavigation();
            } else if (marker_venue_object.type == MarkerObject.TYPE.USER_PIN) {
                ShareMarkerUtil.showMarkerActions(
                        requireActivity(), marker, marker_venue_object.id,
                        map);
            }

        }
    }

    /**
     * The drag listener is registered in setupMap2, but these three callbacks change nothing.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = map.getCameraPosition();
        // In this class this is the only path from camera movement to refreshMarkers.
        applySavedZoom(cameraPosition);
    }

    private void collectVenueIds(Cursor cursor) {
        List<Long> venue_ids = new ArrayList<>();

        try {
            // Every row is walked, but only positions below CONFIG.getMapMaxPins() are kept:
            // with a limit of 50 and 80 rows, the ids from rows 0 to 49 are collected. Column 0 is
            // read as the venue id.
            while (cursor.moveToNext()) {
                if (cursor.getPosition() < CONFIG.getMapMaxPins()) {
                    venue_ids.add(cursor.getLong(0));
                }
            }

            // Resets the cursor to before the first row, so a later moveToNext starts again at row
            // 0.
            cursor.moveToPosition(-1);
        } catch (Exception e) {
            // Any failure while reading, such as a closed cursor, drops the whole batch and posts
            // nothing.
            return;
        }

        final Activity activity = getActivity();
        // Ids are posted only while an activity is attached. onVenuesLoaded passes them to
        // updateVenues, which moves the work back onto the pool.
        if (activity != null) {
            Util.runOnMainThread(() -> onVenuesLoaded(venue_ids));
        }

    }

    private void syncVenueMarkers(List<Long> vanueIds) {
        // This runs on the default pool. Each non-null id whose Venue is valid goes through
        // addVenueMarker, which posts marker creation to the main thread.
        for (Long id : vanueIds) {
            if (id != null) {
                Venue venue = new Venue(id);
                if (venue.isValid()) {
                    addVenueMarker(venue);
                }
            }
        }

        // Ids are gathered first and removed in a second pass, so nothing is removed during this
        // loop. The marker map and selection are only touched on the UI thread.
        Util.runOnMainThread(() -> {
            ArrayList<Long> idsToRemove = new ArrayList<>();
            for (int i = 0; i < markers.size(); i++) {
                long id = markers.keyAt(i);
                // Markers whose ids are not in the new list are removed. For example, markers
                // {1,2,3} with the list [2,3,4] removes only 1.
                if (!vanueIds.contains(id)) {
                    idsToRemove.add(id);
                }
            }

            for (Long id : idsToRemove) {
                // removeMarkerById posts yet another main-thread runnable, so the actual removal
                // happens after this runnable finishes.
                removeMarkerById(id);
            }

            // The selection is cleared after every sync, even when no marker was removed.
            clearSelection();
        });
    }

    private void queueMarker(long id, MarkerOptions options) {
        // This runs on the main thread, where map.addMarker is allowed. An id that already has a
        // marker keeps its old one.
        addMarkerIfAbsent(id, options);
    }

    private void removeMarker(Marker marker, long id) {
        // The marker is removed from the map and its id forgotten together, which keeps the
        // markers array matching what the map shows.
        marker.remove();
        markers.remove(id);
    }

    private String venueMarkerSnippet(long id) {
        // Id 42 gives "VENUE-42- ". The trailing space keeps a third part after split; "VENUE-42-"
        // would split into only two parts and parse to null.
        return MarkerObject.TYPE.VENUE.name() + "-"
                + id + "- ";
    }

    private void createMarker(LatLng latLng, String title, long id,
                              Bitmap icon) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(title);
        options.snippet(venueMarkerSnippet(id));
        // Without a bitmap the map's default marker icon is used.
        if (icon != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(icon));
        } else {
            options.icon(BitmapDescriptorFactory.defaultMarker());
        }
        // Options are built on the calling thread and only the map change is posted.
        // addMarkerIfAbsent ignores an id that is already present.
        Util.runOnMainThread(() -> queueMarker(id, options));
    }

    private void removeMarkerById(long id) {
        // The lookup and the removal run together on the main thread, so the map and the array
        // change together.
        Util.runOnMainThread(() -> {
            Marker existing = markers.get(id);
            if (existing != null) {
                removeMarker(existing, id);
            }
        });
    }

    private void replaceMarker(LatLng latLng, String title, long id,
                               Bitmap icon) {
        // Without persistent markers, removal is requested before creation so the new title and
        // icon replace the old marker. With persistent markers the existing marker stays and
        // addMarkerIfAbsent skips the new one.
        if (!CONFIG.isPersistentMapMarkers()) {
            removeMarkerById(id);
        }
        createMarker(latLng, title, id, icon);
    }

    private void addMarkerIfAbsent(long id, MarkerOptions options) {
        Marker marker = markers.get(id);
        if (marker == null) {
            marker = map.addMarker(options);
            markers.put(id, marker);
        }
    }

    private void ensureMap() {
        // Runs only while no map is set and the activity is valid. When findFragmentById(R.id.b4) already yields
        // an AzimovSupportMapFragment, nothing is added, so repeated onStart calls don't stack
        // fragments.
        if (map == null && Util.isActivityValid(getActivity())) {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (!(fragmentManager.findFragmentById(R.id.b4) instanceof AzimovSupportMapFragment)) {
                AzimovSupportMapFragment mapFragment = new AzimovSupportMapFragment();
                // The listener lets the child fragment call onMapFragmentAttached, which then
                // requests the map asynchronously.
                mapFragment.setAttachedListener(this);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.b4, mapFragment);
                transaction.commit();
            }
        }
    }

    private void clearSelection() {
        if (selectedMarkerId != -1) {
            Marker selectedMarker = markers.get(selectedMarkerId);
            if (selectedMarker != null) {
                // Hiding the info window is posted to the main thread, while the id is reset to -1
                // at once.
                Util.runOnMainThread(selectedMarker::hideInfoWindow);
            }
            selectedMarkerId = -1;
        }
    }

    /**
     * Builds a marker from a venue's position, name and pin image. Venues without a location or
     * name are skipped. An empty pin URL falls back to the category's pin. HTTP URLs load
     * asynchronously, and anything else uses the bundled drawable e1.
     */
    protected void addVenueMarker(Venue venue) {
        // don't add if activity is null or finishing
        Activity act = getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }

        LatLng loc = venue.getLatLng();
        String title = venue.name();

        if (loc == null || TextUtils.isEmpty(title)) {
            return;
        }

        long venue_id = venue.getId();

        // attempt to fetch image if possible
        String pinUri = venue.getPinUrl();

        if (TextUtils.isEmpty(pinUri)) {
            VenueCategory category = new VenueCategory(venue.getCategoryId());
            pinUri = category.getPinPictureUrl();
        }

        // attempt to fetch pin
        if (Util.isHttpUrl(pinUri)) {
            ImageUtil.loadBitmap(pinUri,
                    bitmap -> onIconLoaded(loc, title, venue_id, bitmap));
        } else {
            Context ctx = getContext();
            // This can run on a pool thread after the fragment detaches, so a null context skips
            // the marker.
            if (ctx != null) {
                replaceMarker(loc, title, venue_id,
                        BitmapFactory.decodeResource(
                                ctx.getResources(),
                                R.drawable.e1));
            }

        }
    }

    private void onIconLoaded(LatLng loc, String title, long venue_id,
                              Bitmap bitmap) {
        // A failed load adds nothing, so that venue gets no marker from this path.
        if (bitmap == null) return;
        replaceMarker(loc, title, venue_id, bitmap);
    }

    private void onVenuesLoaded(List<Long> venueIds) {
        updateVenues(venueIds);
    }

    private void onMapReady(GoogleMap googleMap) {
        // The map is stored before setupMap runs, because setupMap2 dereferences it.
        map = googleMap;
        if (map != null) {
            setupMap();
        }
    }

    /**
     * Fills one info view, inflated once, for every marker. Returning null from getInfoWindow
     * makes the map draw its default frame around getInfoContents.
     */
    private static class CustomInfoWindowAdapter
            implements GoogleMap.InfoWindowAdapter {

        private final Context appContext;

        private final View infoView;
        private final Function<Marker, MarkerObject> markerToObject;

        CustomInfoWindowAdapter(Context ctx, ViewGroup container,
                                Function<Marker, MarkerObject> markerToObject) {
            // Only the application context is kept, which outlives the fragment.
            appContext = ctx.getApplicationContext();
            infoView = LayoutInflater.from(ctx).inflate(
                    R.layout.q1, container, false);
            this.markerToObject = markerToObject;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The same infoView is refilled for each marker shown.
            fillInfoView(marker, infoView);
            return infoView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        private void onImageLoaded(final Marker marker, Boolean success) {
            // A successful load re-renders the window if it is still open for this marker.
            if (Boolean.TRUE.equals(success) && marker.isInfoWindowShown()) {
                // Info windows are drawn as a static image, so showing the window again renders
                // the newly loaded picture.
                marker.showInfoWindow();
            }
        }

        private void fillInfoView(final Marker marker, View view) {
            ImageView pin = view.findViewById(R.id.c4);
            TextView title = view.findViewById(
                    R.id.e4);
            TextView sub = view
                    .findViewById(R.id.d4);

            MarkerObject object = markerToObject.apply(marker);

            if (object != null) {
                if (object.type == MarkerObject.TYPE.VENUE) {
                    Venue venue = new Venue(object.id);

                    String pinUri = venue.getImageUrl();
                    if (!TextUtils.isEmpty(pinUri)) {
                        // An image not yet in the file cache gets a placeholder and a callback
                        // that redraws the open window once it loads. A cached image loads
                        // directly with no callback.
                        if (!FileCache.getInstance().hasFile(pinUri)) {
                            final ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView
                                    .create(pin, pinUri);
                            populate
                                    .setPlaceholder(
                                            ViewUtil.getPlaceholderDrawable(appContext,
                                                    ViewUtil.PLACEHOLDER_TYPE.VENUE));
                            populate.setCallback(
                                    success -> onImageLoaded(marker, success));
                            populate.load();
                        } else {
                            ImageUtil.PopulateImageView.create(pin, pinUri).load();
                        }
                    } else {
                        pin.setImageDrawable(ViewUtil.getPlaceholderDrawable(appContext, ViewUtil.PLACEHOLDER_TYPE.VENUE));
                    }

                    title.setText(marker.getTitle());

                    // An attraction count takes priority for the subtitle. Three attractions use
                    // plural string r with quantity 3. With zero, extra info is shown, or the line
                    // is hidden when that is empty.
                    int numAttractions = venue.getAttractionCount(true);
                    if (numAttractions > 0) {
                        String attractionType = appContext
                                .getResources()
                                .getQuantityString(
                                        R.plurals.r,
                                        numAttractions,
                                        numAttractions);
                        sub.setVisibility(View.VISIBLE);
                        sub.setText(attractionType);
                    } else {
                        String extraInfo = venue.getExtraInfo();
                        if (!TextUtils.isEmpty(extraInfo)) {
                            sub.setVisibility(View.VISIBLE);
                            sub.setText(extraInfo);
                        } else {
                            sub.setVisibility(View.GONE);
                        }
                    }
                } else if (object.type == MarkerObject.TYPE.USER_PIN) {
                    // A user pin shows drawable d and no subtitle. When the snippet does not
                    // parse, the view keeps whatever it showed last.
                    pin.setImageDrawable(ContextCompat.getDrawable(
                            Controller.getAppContext(),
                            R.drawable.d));
                    title.setText(marker.getTitle());
                    sub.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Parsed form of a marker snippet. The type is null when the name is unknown, and the id is 0
     * when the number does not parse.
     */
    public static class MarkerObject {

        public enum TYPE {
            VENUE,
            USER_PIN;
        }

        TYPE type;
        long id;
        String title;

        MarkerObject(String type_value, String id_value) {
            // The names are matched exactly and case-sensitively.
            if (type_value.equals(TYPE.VENUE.name())) {
                type = TYPE.VENUE;
            } else if (type_value.equals(TYPE.USER_PIN.name())) {
                type = TYPE.USER_PIN;
            }

            long id = 0;
            try {
                // The id is parsed as a long: a non-numeric value, or one outside long range,
                // leaves id at 0.
                id = Long.parseLong(id_value);
            } catch (NumberFormatException e) {
            }

            this.id = id;
        }

        MarkerObject(String type_value, String id_value, String title) {
            this(type_value, id_value);
            // For venue markers the title is the snippet's third part, a single space.
            this.title = title;
        }
    }

    protected abstract void showRegion(MapRegion region);
}
