/*
 * Drives the map screen and a venue's detail map under Robolectric, against a backend process
 * started once for the class, and checks what the GoogleMap ends up holding: markers, camera, tile
 * overlay and a pin's stored image. Each test opens a route through Screens.open and finds the
 * SupportMapFragment by searching the fragment tree. It waits for the map through getMapAsync,
 * then polls Screens.idle until asynchronous loading has produced the expected markers or
 * overlays. Dialog choices go through Robolectric's ShadowAlertDialog, and results are read back
 * from the app's database or from the screen text.
 */
package com.pritelor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.DetailMapFragment;
import com.selbero.azimov.fragments.Map_F;
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.map.ShareMarkerUtil;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.PrefsCache;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map screen (/map, DefaultMapComponent's path) and a venue's map (/internal_map_detail). */
@RunWith(AppTestRunner.class)
public class MapScreenTest {
    /**
     * Shared by every test of the class: started before the first test and closed after the last,
     * so all tests talk to the same process and its state.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The final true asks for a fresh state so nothing from an earlier run carries over; start
        // throws if the process never reports that it is listening, for example when port 8089 is
        // taken.
        backend = BackendStandIn.start(8089, new File("target/MapScreenTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theMapScreenListsTheVenues() throws Exception {
        FragmentActivity activity = Screens.open("/map");
        String text = Screens.text(activity);
        // The printed text is diagnostic output, and the assertion message names the actual screen
        // when the type check fails.
        System.out.println("MAP " + Screens.screen(activity) + "\n" + text);
        assertTrue(String.valueOf(Screens.screen(activity)), Screens.screen(activity) instanceof Places_GMap_Activity_Fragment);
        // the map (the maps stand-in) has a marker for each of the region's venues
        GoogleMap map = map(Screens.screen(activity));
        // Polls at most 300 rounds of Screens.idle(100) and stops once four markers exist, one for
        // each venue checked below; if they never arrive, the loop simply ends and the assertions
        // report the marker list.
        for (int i = 0; i < 300 && map.getMarkers().size() < 4; i++) {
            Screens.idle(100);
        }
        StringBuilder markers = new StringBuilder();
        for (Marker marker : map.getMarkers()) {
            markers.append(marker.getTitle()).append(' ').append(marker.getPosition()).append('\n');
        }
        System.out.println("MARKERS\n" + markers);
        // the map opens on the region's venues (its centre and zoom level in the data), not the world
        CameraPosition camera = map.getCameraPosition();
        // The marker list is the failure message, so a wrong camera also shows what was placed;
        // the tolerances are 0.01 for zoom and 0.001 degrees for the centre.
        assertEquals(markers.toString(), 17f, camera.zoom, 0.01f);
        assertEquals(51.5072, camera.target.latitude, 0.001);
        assertEquals(-0.0275, camera.target.longitude, 0.001);
        for (String venue : new String[] {"Main Hall", "Room A", "Room B", "Expo Hall"}) {
            // A LatLng's text begins with "lat/lng", so searching for the title followed by a
            // space and that prefix matches only a marker whose title is exactly the venue name,
            // as in "Room A lat/lng: (…)".
            assertTrue(markers.toString(), markers.indexOf(venue + " lat/lng") >= 0);
        }
        // the venues are also listed through the screen's venue list button in the action bar, as
        // the user taps it
        Toolbar bar = toolbar(activity.getWindow().getDecorView());
        // The toolbar is found by a depth-first search of the window's views; the message carries
        // the screen text, so a missing toolbar or menu item shows what was on screen.
        assertTrue(text, bar != null && bar.getMenu().findItem(R.id.menu_venue_list) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_venue_list, 0);
        Intent started = null;
        // Robolectric records started activities instead of launching them, so this polls the
        // application's shadow for the next recorded intent, for at most 300 idle rounds.
        for (int i = 0; i < 300 && started == null; i++) {
            Screens.idle(100);
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // With no recorded intent, the list is read from the same activity, which covers a list
        // that replaces the screen in place; otherwise the recorded component class is built and
        // set up by hand and given time to load.
        if (started != null) {
            // the route opens in a new main activity
            activity = (FragmentActivity) Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            Screens.idle(3000);
        }
        String list = Screens.text(activity);
        System.out.println("VENUES " + Screens.screen(activity) + "\n" + list);
        assertTrue(list, list.contains("Halls") && list.contains("Rooms"));
    }

    @Test
    public void theVenueMapLaysTheRegionTiles() throws Exception {
        // a venue's map (the venue detail's map): the venue's marker, and its region's tiles
        // downloaded from the backend and laid over the map
        FragmentActivity activity = Screens.open("/internal_map_detail?serial=1");
        assertTrue(String.valueOf(Screens.screen(activity)), Screens.screen(activity) instanceof DetailMapFragment);
        GoogleMap map = map(Screens.screen(activity));
        // Waits until both the tile overlay and the marker exist, because they arrive separately
        // and either may come first.
        for (int i = 0; i < 300 && (map.getTileOverlays().isEmpty() || map.getMarkers().isEmpty()); i++) {
            Screens.idle(100);
        }
        assertEquals(1, map.getMarkers().size());
        assertEquals("Main Hall", map.getMarkers().get(0).getTitle());
        CameraPosition camera = map.getCameraPosition();
        // Converts the camera centre to Web Mercator tile coordinates at the camera's zoom,
        // truncated to a whole level: n tiles per axis, x from longitude, y from latitude. At zoom
        // 17, n is 131072, and a longitude of -0.0275 gives (179.9725 / 360) × 131072 ≈ 65525.99,
        // so x is 65525.
        int n = 1 << (int) camera.zoom;
        int x = (int) ((camera.target.longitude + 180) / 360 * n);
        double lat = Math.toRadians(camera.target.latitude);
        int y = (int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        assertEquals(1, map.getTileOverlays().size());
        Tile tile = map.getTileOverlays().get(0).getTile(x, y, (int) camera.zoom);
        System.out.println("TILES " + camera.target + " zoom " + camera.zoom + ": tile " + x + "/" + y + " "
                + (tile == null ? null : tile.data.length + " bytes"));
        // The tile must exist and its bytes must decode as an image; the printed line gives its
        // byte size for diagnosis.
        assertTrue(tile != null && BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length) != null);
        // Three columns east of the centre must yield no tile, so the overlay is expected to serve
        // only the region's tiles rather than any coordinate asked for.
        assertNull(map.getTileOverlays().get(0).getTile(x + 3, y, (int) camera.zoom));
    }

    @Test
    public void aPinsChosenImageIsStored() throws Exception {
        FragmentActivity activity = Screens.open("/map");
        GoogleMap map = map(Screens.screen(activity));
        // the event offers two pin images
        Database.getSqliteDb().getDatabase().execSQL("INSERT OR REPLACE INTO settings_kv (key, value, default_value) VALUES"
                + " ('my_pin_marker_labels', 'Venue,App', ''), ('my_pin_marker_resources', 'default_venue_pin,notification_large_icon', '')");
        // Settings.initKeyValueTable and PrefsCache.clear run after the insert, so the rows just
        // written are read instead of earlier values.
        Settings.initKeyValueTable();
        PrefsCache.getInstance().clear();
        PersistentStorage storage = new PersistentStorage();
        storage.open(activity);
        // The marker is built with the stored row's id, and the test expects that row's image to
        // change from default_venue_pin once a choice is made.
        long id = storage.insertUserLocation("My pin", "51.5072", "-0.0275", "default_venue_pin");
        Marker pin = map.addMarker(ShareMarkerUtil.createMarkerOptions(activity, new LatLng(51.5072, -0.0275), "default_venue_pin", "My pin", id));
        // the user taps the pin's info window, then My pin, then the App image
        ((Map_F) mapFragment(Screens.screen(activity)).getParentFragment()).onInfoWindowClick(pin);
        clickItem("My pin");
        clickItem("App");
        Cursor pins = storage.queryUserLocations();
        // Only the first row is read, so the check assumes this pin is the first location
        // returned; column 4 is expected to hold the chosen image name.
        assertTrue(pins.moveToFirst());
        assertEquals("notification_large_icon", pins.getString(4));
        pins.close();
        storage.close();
    }

    private static void clickItem(String text) {
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Clicks the item in the latest alert dialog whose label equals the text exactly; indexOf
        // gives -1 when no item matches.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(text));
    }

    /** The map of the screen's map fragment (the screen itself or one of its children), once ready. */
    private static GoogleMap map(Fragment screen) throws Exception {
        SupportMapFragment fragment = mapFragment(screen);
        assertNotNull(String.valueOf(screen), fragment);
        // The one-element array lets the callback lambda store the map; the loop idles for at most
        // 300 rounds until the callback has run, and assertNotNull fails when there is no map
        // fragment or the map never becomes ready.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        for (int i = 0; i < 300 && map[0] == null; i++) {
            Screens.idle(100);
        }
        assertNotNull(map[0]);
        return map[0];
    }

    /**
     * Depth-first search through child fragment managers; returns the first SupportMapFragment
     * found, or null when there is none.
     */
    private static SupportMapFragment mapFragment(Fragment fragment) {
        if (fragment instanceof SupportMapFragment) {
            return (SupportMapFragment) fragment;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            SupportMapFragment found = mapFragment(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for the first Toolbar; a view that is not a ViewGroup
     * ends its branch, and null means no toolbar was found.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
