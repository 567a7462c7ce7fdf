package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;

import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.debug.Debug_Activity;
import com.google.android.gms.maps.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritelor.core.barcode.CameraSource;
import com.pritelor.core.barcode.CameraSourcePreview;
import com.pritelor.player.service.AudioService;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsCache;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.NoteFavorites;

import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Attendees;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The detail and single screens, each opened through its Nav route as the app opens it. */
@RunWith(AppTestRunner.class)
public class DetailScreensTest {
    /**
     * The backend writes its state here and `kept` parses the same file.
     */
    private static final File STATE = new File("target/DetailScreensTest/state.json");
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, STATE, true);
    }

    @After
    public void leaveTheScreen() {
        Screens.close();
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aSessionShowsItsDetails() throws Exception {
        shows("/event/1", Fragment.class, "Opening Keynote", "Welcome to Azimov", "Main Hall", "Where events and apps meet.",
                "Add to My Favorites", "My Notes", "Slides", "Reminder", "Rate this session", "How would you rate this session?");
    }

    @Test
    public void onASessionAUserStarsItAndIsToldOfARequiredRatingLeftEmpty() throws Exception {
        FragmentActivity activity = Screens.open("/event/2");
        View root = activity.getWindow().getDecorView();
        String shown = Screens.text(root);
        // The favourite label must read at 4.5:1 or better on its ground.
        assertTrue(shown, Screens.contrast(find(root, TextView.class, "ADD TO MY FAVORITES")) >= 4.5);

        // `k1` is the star that marks the session as a favourite; the tap stores it locally, which
        // `isFavorite(2)` checks.
        View star = root.findViewById(R.id.k1);
        assertNotNull(shown, star);
        star.performClick();
        assertTrue(EventFavorites.isFavorite(2));

        // the rating is required: submitting without it marks the question and keeps the form
        TextView rating = find(root, TextView.class, "How would you rate this session?");
        // The submit button is found by the text of `R.string.aa`.
        Button submit = find(root, Button.class, activity.getString(R.string.aa));
        assertNotNull(shown, rating);
        assertNotNull(shown, submit);
        assertTrue("Submit reads at " + Screens.contrast(submit), Screens.contrast(submit) >= 4.5);
        // the question reads dark on its light section, before the error and once a star clears it
        int dark = ContextCompat.getColor(activity, R.color.row_title_textColor);
        // The question starts in the normal row-title colour, turns to the error colour after an
        // empty submit, and returns to the row-title colour once a star is set.
        assertEquals(dark, rating.getCurrentTextColor());
        submit.performClick();
        Screens.idle(300);
        assertEquals(ContextCompat.getColor(activity, R.color.feedback_error_color), rating.getCurrentTextColor());
        RatingBar stars = find(root, RatingBar.class, null);
        long now = SystemClock.uptimeMillis();
        // A down then an up 50 ms later at half the bar's width and 10 px from its top sets a
        // rating as a finger would, which must clear the error colour.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() / 2f, 10, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, stars.getWidth() / 2f, 10, 0));
        assertEquals(dark, rating.getCurrentTextColor());
    }

    @Test
    public void aStarAndANoteWrittenOnASessionReachMyFavoritesMyNotesAndTheBackend() throws Exception {
        FragmentActivity activity = Attendees.open("/event/3");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        View root = activity.getWindow().getDecorView();
        View star = root.findViewById(R.id.k1);
        assertNotNull(Screens.text(root), star);
        star.performClick();
        EditText note = root.findViewById(R.id.notes_text);
        assertNotNull(Screens.text(root), note);
        note.setText("Ask about theming");
        Screens.close(); // leaving the screen stores the note

        // The note is stored locally under the kind "event" and serial 3.
        NoteFavorites.Note stored = NoteFavorites.findNote("event", 3);
        assertNotNull(stored);
        assertEquals("Ask about theming", stored.note);
        // Sending to the backend is asynchronous, so the test polls `kept` until the backend's
        // state holds the note.
        assertTrue("the note was not sent", Attendees.waitFor(() -> kept("notes", 3) != null));
        assertEquals("Ask about theming", kept("notes", 3).optString("note"));
        // Session 3's title must then appear in both My Notes and My Favorites.
        shows("/notes", Fragment.class, "Design Systems at Scale");
        Screens.close();
        shows("/favorites", Fragment.class, "Design Systems at Scale");
        assertTrue("the favourite was not sent", Attendees.waitFor(() -> kept("favorites", 3) != null));
    }

    @Test
    public void synchronisedNotesKeepTheirTimesAndExportTheNewestFirst() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        // Notes are written on sessions 9, 12 and 5 in that order, so 5 is the newest and 9 the
        // oldest.
        writeNote(9, "Try the JVM test runner");
        writeNote(12, "Ask about the roadmap");
        writeNote(5, "Bring questions on WAL");
        String mail = exportNotes();
        int newest = mail.indexOf("SQLite in Production"), panel = mail.indexOf("Closing Panel");
        // The export must list session 5's title first, then session 12's, then session 9's; a
        // missing title gives -1 from `indexOf` and fails the chain.
        assertTrue(mail, newest >= 0 && newest < panel && panel < mail.indexOf("Testing Android Without a Device"));
    }

    @Test
    public void aNoteWrittenAfterTheNotesCameBackBySyncExportsFirst() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        writeNote(9, "Try the JVM test runner");
        AttendeeApi.getInstance().performLogout(); // drops her notes here; signed in again, the note sync brings them back
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        Screens.close();
        Screens.open("/notes");
        // After logging in again, session 9's note returns only through sync, which is waited for
        // on the notes screen.
        assertTrue("the note did not come back", Attendees.waitFor(() -> NoteFavorites.findNote("event", 9) != null));
        writeNote(1, "Ask about the keynote");
        String mail = exportNotes();
        int newest = mail.indexOf("Opening Keynote");
        // The note written after the sync (session 1) must come before the synced one, which keeps
        // its older time.
        assertTrue(mail, newest >= 0 && newest < mail.indexOf("Testing Android Without a Device"));
    }

    /** Writes the note in the session's notes box and leaves the page; waits until it is synchronised with its time. */
    private static void writeNote(long serial, String text) throws Exception {
        // Any open screen is closed first, so the session's page is the one whose notes box is
        // filled.
        Screens.close();
        ((EditText) Screens.open("/event/" + serial).getWindow().getDecorView().findViewById(R.id.notes_text)).setText(text);
        Screens.close(); // leaving the page stores the note and synchronises it
        // Waits until three things hold: the backend keeps this text for the session, no local
        // notes remain unsynchronised, and the local note has a timestamp.
        assertTrue("the note was not synchronised", Attendees.waitFor(() -> kept("notes", serial) != null
                && text.equals(kept("notes", serial).optString("note"))
                && !NoteFavorites.getUnsynchronisedNotesCursor().moveToFirst() && NoteFavorites.findNote("event", serial).timestamp != null));
    }

    /** Taps My Notes' Export notes; returns the e-mail's text. */
    private static String exportNotes() throws Exception {
        FragmentActivity activity = Screens.open("/notes");
        View export = find(activity.getWindow().getDecorView(), TextView.class, "Export notes");
        // The label itself has no click listener, so the loop climbs to the ancestor that has one.
        while (!export.hasOnClickListeners()) {
            export = (View) export.getParent();
        }
        export.performClick();
        // Export starts a chooser; the mail's text is the `EXTRA_TEXT` of the intent inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void signedInASessionShowsItsLiveStreamWithAPostAndThanksForARating() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        Screens.close();
        FragmentActivity activity = Screens.open("/event/5");
        View root = activity.getWindow().getDecorView();
        String shown = Screens.text(root);
        assertTrue(shown, shown.contains("Live stream") && shown.contains("No posts yet"));

        // she posts on the stream: the post shows under the session (its list has room in the scrolling page)
        ((EditText) root.findViewById(R.id.compose_input)).setText("Will the slides be shared?");
        root.findViewById(R.id.compose_send).performClick();
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("Will the slides be shared?")));
        // A positive height shows that the stream's list is laid out with room inside the
        // scrolling page.
        assertTrue("the stream's list has no room", root.findViewById(R.id.stream_list).getHeight() > 0);
        double post = Screens.contrast(find(root.findViewById(R.id.stream_list), TextView.class, "Will the slides be shared?"));
        assertTrue("the post reads at " + post, post >= 4.5);

        // the user rates the session and submits: the form thanks her
        android.widget.RatingBar rating = find(root, android.widget.RatingBar.class, null);
        assertNotNull(shown, rating);
        rating.setRating(4);
        // `setRating` alone does not pass `fromUser` as true, so the listener is called by hand as
        // a user's touch would report it.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        find(root, Button.class, activity.getString(R.string.aa)).performClick();
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("Thank you, your feedback was sent.")));
    }

    @Test
    public void aSessionsStarStepsThroughTheRankingsTheEventSets() throws Exception {
        FragmentActivity activity = Screens.open("/event/4");
        // the event ranks its favourites 1 to 3
        setting("favorite_max_ranking", "3");
        try {
            View star = activity.getWindow().getDecorView().findViewById(R.id.k1);
            assertNotNull(Screens.text(activity), star);
            star.performClick();
            star.performClick();
            assertTrue("the second tap unstarred it", EventFavorites.isFavorite(4));
            star.performClick();
            assertTrue(EventFavorites.isFavorite(4));
            star.performClick();
            assertFalse(EventFavorites.isFavorite(4));
        } finally {
            // Deleting the row, reloading the settings table and clearing the prefs cache return
            // the event to its default ranking for later tests.
            Database.getSqliteDb().getDatabase().execSQL("DELETE FROM settings_kv WHERE key = ?", new Object[] {"favorite_max_ranking"});
            com.selbero.azimov.Settings.initKeyValueTable();
            PrefsCache.getInstance().clear();
        }
    }

    /** Sets the event database's setting, as an updated event database does. */
    private static void setting(String key, String value) {
        // INSERT OR REPLACE overwrites any row with the same key; the value is written as its
        // default too.
        Database.getSqliteDb().getDatabase().execSQL("INSERT OR REPLACE INTO settings_kv (key, value, default_value) VALUES (?, ?, ?)",
                new Object[] {key, value, value});
        // The settings table is reloaded and the prefs cache cleared so the new value is read and
        // no cached one is kept.
        com.selbero.azimov.Settings.initKeyValueTable();
        PrefsCache.getInstance().clear();
    }

    @Test
    public void aSessionsAddToCalendarOpensTheCalendarDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        FragmentActivity activity = Screens.open("/event/1");
        View root = activity.getWindow().getDecorView();
        Screens.text(root);
        View section = root.findViewById(R.id.reminder_label);
        assertNotNull(Screens.text(root), section);
        // The label has no click listener, so the loop climbs to the section that has one.
        while (!section.hasOnClickListeners()) {
            section = (View) section.getParent();
        }
        section.performClick();
        // The dialog fragment is added after the tap, so the test waits for the tag "dialog" to
        // appear.
        assertTrue(Attendees.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null));
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(String.valueOf(dialog), dialog instanceof ReminderDialog_F);
        String shown = Screens.text(((ReminderDialog_F) dialog).getDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("5 minutes before") && shown.contains("Add to calendar") && shown.contains("Done"));
    }

    /** What the backend keeps for ada's session of the serial under favorites or notes, or null. */
    private static org.json.JSONObject kept(String what, long serial) {
        try {
            // Follows what → "1001" → "schedule_list" → serial in the state file; a missing file,
            // unparsable JSON or any missing object throws and yields null, so the method also
            // serves as a polling condition.
            return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(STATE.toPath()), java.nio.charset.StandardCharsets.UTF_8))
                    .getJSONObject(what).getJSONObject("1001").getJSONObject("schedule_list").optJSONObject(String.valueOf(serial));
        } catch (Exception e) {
            return null;
        }
    }

    /** The first shown view of the type whose text starts with the text (any text when null) under the view, depth first. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Matches only views that are shown and whose text starts with the given text, so "Testing
        // Android" finds "Testing Android Without a Device"; with null text, the first shown view
        // of the type is returned, searching parents before their children.
        if (type.isInstance(view) && view.isShown()
                && (text == null || ((TextView) view).getText().toString().startsWith(text))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anExhibitorShowsItsHeaderAndItsSessions() throws Exception {
        shows("/index/5", Fragment.class, "Northwind Labs", "Stand 12", "Offline-first databases.", "Sessions",
                "Lunch and Expo", "Evening Reception");
    }

    @Test
    public void aSpeakerShowsTheirHeaderAndSessionsAndASessionsRowOpensIt() throws Exception {
        FragmentActivity speaker = Screens.open("/index/2");
        String shown = Screens.text(speaker);
        // `Screens.text` joins the texts with newlines, so the name and the title must be next to
        // each other in that order.
        assertTrue(shown, shown.contains("Bruno Okafor\nDesign Lead, Kestrel") && shown.contains("Day Two Keynote"));
        // The session row is looked up only inside the speaker's schedule section, so a title
        // elsewhere on the page isn't tapped.
        String session = opens(speaker.findViewById(R.id.schedule_section), "Design Systems at Scale");
        assertTrue(session, session.contains("About this session\nTokens, themes and many brands."));
    }

    @Test
    public void aVenuesFavoriteRowSaysAddedOnceTheUserStarsIt() throws Exception {
        Screens.open("/schedule");
        // Adds a favourite row (serial 90, style add_favorite) to the details display, which the
        // finally block deletes again.
        Database.getSqliteDb().getDatabase().execSQL("INSERT INTO details_display (serial, type, style, header_title, data_extension_key, options, sort_order, tabs_ref_uid)"
                + " VALUES (90, 'v', 'add_favorite', 'Add to My Favorites', '', '', 0, 1)");
        try {
            // The screen is closed and the venue opened after the insert, so the venue page is
            // built with the new row.
            Screens.close();
            View root = Screens.open("/venue/3").getWindow().getDecorView();
            root.findViewById(R.id.k1).performClick();
            // After the tap the label must read "ADDED TO MY FAVORITES".
            assertNotNull(Screens.text(root), find(root, TextView.class, "ADDED TO MY FAVORITES"));
        } finally {
            Database.getSqliteDb().getDatabase().execSQL("DELETE FROM details_display WHERE serial = 90");
        }
    }

    @Test
    public void aSessionWithoutACategoryShowsItsSubtitleUnderTheLongHeader() throws Exception {
        Screens.open("/schedule");
        net.sqlcipher.database.SQLiteDatabase db = Database.getSqliteDb().getDatabase();
        // Switches display row 14 to the long header and removes session 8's category link, so the
        // header has no category to show.
        db.execSQL("UPDATE details_display SET style = 'header_longbreathed_title_and_category' WHERE serial = 14");
        db.execSQL("DELETE FROM event_event_category_links WHERE event = 8");
        try {
            Screens.close();
            String shown = Screens.text(Screens.open("/event/8"));
            assertTrue(shown, shown.contains("Day Two Keynote\nThe road ahead"));
        } finally {
            // Restores the style to 'header' and relinks session 8 to category 1 as 'Keynotes'.
            db.execSQL("UPDATE details_display SET style = 'header' WHERE serial = 14");
            db.execSQL("INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (8, 1, 'Keynotes')");
        }
    }

    @Test
    public void aVenueShowsItsHeaderSessionsAndMapAndASessionsRowAndTheMapOpenThem() throws Exception {
        FragmentActivity venue = Screens.open("/venue/2");
        String shown = Screens.text(venue);
        assertTrue(shown, shown.contains("Room A\nFirst floor") && shown.contains("Sessions here") && shown.contains("\nMap\n"));
        View rows = venue.findViewById(R.id.schedule_section);
        // Both the "Show 1 more" row and a session title must read at 4.5:1 or better; the lower
        // of the two ratios is checked.
        assertTrue(shown, Math.min(Screens.contrast(find(rows, TextView.class, "Show 1 more")), Screens.contrast(find(rows, TextView.class, "Testing Android"))) >= 4.5);
        // the description on its own ground and the section labels read too
        View words = venue.getWindow().getDecorView();
        for (TextView text : new TextView[] {find(words, TextView.class, "Workshop room, seats 60."), find(words, TextView.class, "About"),
                find(words, TextView.class, "Sessions here"), find(words, TextView.class, "Map")}) {
            // Each label must be shown as well as read at 4.5:1.
            assertTrue(text.getText() + " reads at " + Screens.contrast(text), text.isShown() && Screens.contrast(text) >= 4.5);
        }
        String session = opens(venue.findViewById(R.id.schedule_section), "SQLite in Production");
        assertTrue(session, session.contains("About this session\nSchema changes without downtime."));
        // back on the venue's page, the user taps the map section's map: the venue's map, with its marker
        View page = Screens.open("/venue/2").getWindow().getDecorView();
        MapView map = find(page, MapView.class, null);
        assertNotNull(Screens.text(page), map);
        // the map section's row of the venue reads on the page
        View section = map;
        // Climbs from the map to the first ancestor that also holds the venue's "First floor"
        // text, which is the map section's row.
        while (find(section, TextView.class, "First floor") == null) {
            section = (View) section.getParent();
        }
        assertTrue(Screens.text(section), Math.min(Screens.contrast(find(section, TextView.class, "Room A")), Screens.contrast(find(section, TextView.class, "First floor"))) >= 4.5);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (100, 100) 50 ms apart tap the map, which opens the map screen in a
        // new activity.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        FragmentActivity mapScreen = opened();
        assertTrue(String.valueOf(Screens.screen(mapScreen)), Screens.screen(mapScreen) instanceof DetailMapFragment);
        MapView venueMap = find(mapScreen.getWindow().getDecorView(), MapView.class, null);
        List<String> markers = new ArrayList<>();
        // Markers are read through `getMapAsync` callbacks, up to 300 rounds, until at least one
        // title is collected; the map must show exactly the venue's "Room A".
        for (int i = 0; i < 300 && markers.isEmpty(); i++) {
            venueMap.getMapAsync(m -> m.getMarkers().forEach(marker -> markers.add(marker.getTitle())));
            Screens.idle(100);
        }
        assertEquals(Arrays.asList("Room A"), markers);
    }

    @Test
    public void signedInASessionsSurveySectionOpensItsSurvey() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        Screens.close();
        View session = Screens.open("/event/2").getWindow().getDecorView();
        // the section shows once the session's surveys are found
        assertTrue(Screens.text(session), Attendees.waitFor(() -> Screens.text(session).contains("Tell us what you think")));
        String survey = opens(session, "Tell us what you think");
        assertTrue(survey, survey.contains("Session feedback\nWas the session useful?"));
    }

    /** Taps the row that shows the text under the view and opens the route it starts, as the app does; its text. */
    private static String opens(View view, String text) throws Exception {
        // Finds the row's text under the view, climbs to the ancestor with a click listener, taps
        // it and returns the text of the screen the tap opened.
        View row = find(view, TextView.class, text);
        assertNotNull(Screens.text(view), row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return Screens.text(opened());
    }

    /** Leaves the screen for the route that a tap there opened (in a new main activity, as the app does). */
    private static FragmentActivity opened() throws Exception {
        Intent started = null;
        // Polls the application's started activities for up to 100 rounds of `idle(100)`.
        for (int i = 0; i < 100 && started == null; i++) {
            Screens.idle(100);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing opened", started);
        // The route is read from the intent's "navigation" extra before the current screen is
        // closed, then opened through `Screens` so the test drives it.
        Uri route = started.getParcelableExtra("navigation");
        Screens.close();
        return Screens.open(route.toString());
    }

    @Test
    public void theSettingsOpen() throws Exception {
        shows("/settings", Settings_Fragment.class);
    }

    @Test
    public void theAboutPageShowsTheEvent() throws Exception {
        shows("/about", About_Fragment.class, "Two days of talks and an exhibition hall at the Harbour Centre.",
                RuntimeEnvironment.getApplication().getString(R.string.about_view_terms_of_service));
    }

    @Test
    public void theActionLinksAreListed() throws Exception {
        shows("/action_links", ActionLinks_Fragment.class, "About the summit", "Rate this app");
    }

    @Test
    public void aPdfOutsideTheCacheIsHandedToTheViewerAsAContentLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A viewer activity is registered with a filter for ACTION_VIEW, the default category and
        // application/pdf, so the PDF has an app to open it.
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        Util.openPdf(app, new File(app.getFilesDir(), "guide.pdf"));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's wrapped intent must point at a content: Uri, not a file path.
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void theBeaconDebugScreensSerialFieldShowsAHintThatReads() throws Exception {
        FragmentActivity activity = Screens.open("/beacon_debug");
        // `V6` is the serial field; its hint text must read at 4.5:1 or better.
        double hint = Screens.contrast(activity.findViewById(R.id.V6));
        assertTrue("the serial's hint reads at " + hint, hint >= 4.5);
    }

    @Test
    public void theDebugScreenShowsOnlyAfterThePassword() throws Exception {
        FragmentActivity main = Screens.open("/debug");
        // A wrong password must leave the debug content hidden.
        Screens.answerDialog("not-the-password");
        assertFalse(Screens.text(main).contains("Configuration"));
        Screens.close();
        // the router's /debug opens the debug activity
        ActivityController<Debug_Activity> debug = Robolectric.buildActivity(Debug_Activity.class).setup();
        Screens.idle(500);
        Screens.answerDialog("st0rmcl0ud");
        String text = Screens.text(debug.get());
        // The activity is taken down before the assertion, so a failure doesn't leave it running
        // for later tests.
        debug.pause().stop().destroy();
        assertTrue(text, text.contains("Configuration"));
    }

    @Test
    public void aWebPageOpens() throws Exception {
        shows("/html?target_url=http%3A%2F%2F127.0.0.1%3A8089%2Fsponsors%2F1", WebView_Fragment.class);
    }

    @Test
    public void twoWebPagesOpen() throws Exception {
        FragmentActivity page = Screens.open("/web?url=http%3A%2F%2F127.0.0.1%3A8089%2Fsponsors%2F2");
        assertTrue(Screens.screen(page) instanceof WebView_Fragment);
        // The query's url is percent-encoded; the web view must load it decoded.
        assertEquals("http://127.0.0.1:8089/sponsors/2", Shadows.shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
        Screens.close();
        // The html parameter carries the page's markup inline instead of a URL.
        page = Screens.open("/html?html=%3Ch1%3EWelcome%3C%2Fh1%3E");
        assertTrue(Screens.screen(page) instanceof WebView_Fragment);
    }

    @Test
    public void aWebPageWithPostDataPostsTheFormData() throws Exception {
        FragmentActivity page = Screens.open("/web?url=http%3A%2F%2F127.0.0.1%3A8089%2Fsponsors%2F2&post_data=a%3D1%26b%3D2");
        // `HostWebView` is the shadow that records the bytes posted with a load.
        HostWebView web = org.robolectric.shadow.api.Shadow.extract(webView(page.getWindow().getDecorView()));
        // The post_data query parameter a%3D1%26b%3D2 must be posted as the form body a=1&b=2.
        assertEquals("a=1&b=2", new String(web.lastPostData));
    }

    private static WebView webView(View view) {
        // Returns the first `WebView` found, checking parents before children.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aVideoLinkPlaysTheAppsVideoOrElseOpensTheLinkAsAPage() throws Exception {
        Screens.open("/schedule");
        List<Nav> opened = new ArrayList<>();
        // An Otto subscriber collects the Nav of every screen change the bus announces while it is
        // registered.
        Object screens = new Object() {
            @Subscribe
            public void onReplaceInfo(ReplaceInfo info) {
                opened.add(info.getNav());
            }
        };
        BusProvider.register(screens);
        try {
            ReplaceInfoUtil.openNav(new Nav(Uri.parse("/video?url=welcome")));
            ReplaceInfoUtil.openNav(new Nav(Uri.parse("/video?url=keynote-recording")));
            Screens.idle(500);
        } finally {
            // Unregistering in finally keeps the subscriber from collecting navigations in later
            // tests.
            BusProvider.unregister(screens);
        }
        // The first link names the app's own video and opens the video screen; the second names no
        // such video and opens as a web page with that link as its target.
        assertEquals("/video", opened.get(0).getPath());
        assertEquals("/html", opened.get(1).getPath()); // "/web" is the web screen's other name
        assertEquals("keynote-recording", opened.get(1).getTargetUrl());
    }

    @Test
    public void theKeynotesRecordingsPlayThroughTheAudioServiceWithTheMainScreensControls() throws Exception {
        String[][] sessions = {{"/event/1", "Opening Keynote", "http://127.0.0.1:8089/media/keynote.mp3"},
                {"/event/8", "Day Two Keynote", "http://127.0.0.1:8089/media/day-two-keynote.mp3"}};
        List<MediaPlayer> players = new ArrayList<>();
        // Every `MediaPlayer` created from now on is kept, so each session's player can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the device runs the audio service the app starts, and binds the app's screens to it
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
        // The application's bindService for the audio service is answered with the binder of the
        // service built here, so the app's screens and the test share one service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), AudioService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.get().onBind(null));
        for (String[] session : sessions) {
            // Each track is registered with the shadow player as one hour long (3,600,000 ms) with
            // no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(session[2]), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
            FragmentActivity details = Screens.open(session[0]);
            // the header's play arrow of a session with one media link (EventObj.playMediaLink, PlayUrl)
            View play = details.findViewById(R.id.header_extends_arrow);
            assertTrue(Screens.text(details), play != null && play.isShown());
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // (the host lists bound services too)
            play.performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no service started", started);
            assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
            assertEquals(session[1], started.getStringExtra(AudioService.EXTRA_TITLE));
            // The start id is the number of players so far plus one: 1 for the first session, 2
            // for the second.
            service.withIntent(started).startCommand(0, players.size() + 1);
            // The player just created by the service is the last in the list.
            MediaPlayer player = players.get(players.size() - 1);
            assertTrue("the track does not play", Attendees.waitFor(player::isPlaying));
            assertEquals(DataSource.toDataSource(session[2]), Shadows.shadowOf(player).getDataSource());
            // the main screen's controls show the playing item, and pause and resume it
            ViewGroup controls = details.findViewById(R.id.x1);
            // `x1` holds the main screen's media controls; they must show the playing session's
            // title before play/pause is tapped.
            assertTrue(Screens.text(details), Attendees.waitFor(() -> Screens.text(controls).contains(session[1])));
            controls.findViewById(R.id.media_play_pause).performClick();
            assertTrue("the controls do not pause", Attendees.waitFor(() -> !player.isPlaying()));
            controls.findViewById(R.id.media_play_pause).performClick();
            assertTrue("the controls do not resume", Attendees.waitFor(player::isPlaying));
            Screens.close();
        }
        // Discover's play arrow of the keynote pauses what plays (the Day Two Keynote), then plays the keynote
        FragmentActivity discover = Screens.open("/discover");
        assertTrue("no play arrow", Attendees.waitFor(() -> discover.findViewById(R.id.discover_item_play).isShown()));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        discover.findViewById(R.id.discover_item_play).performClick();
        // The second player (index 1, the Day Two Keynote) must be paused by Discover's play tap.
        assertTrue("what plays (the Day Two Keynote) is not paused", Shadows.shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.PAUSED);
        // The service is then started again with the opening keynote's title.
        assertEquals("Opening Keynote", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra(AudioService.EXTRA_TITLE));
    }

    @Test
    public void theVideoScreenWithoutAVideoOpens() throws Exception {
        shows("/video", VideoPlayer_F.class);
    }

    @Test
    public void theFeedbackFormsOpen() throws Exception {
        shows("/feedback", FeedbackViewPager_Fragment.class);
    }

    @Test
    public void anImageOpens() throws Exception {
        shows("/view_image?image_url=http%3A%2F%2F127.0.0.1%3A8089%2Fimages%2Fa.png", View_Image_Fragment.class);
    }

    @Test
    public void anImageTheDataNamesIsShown() throws Exception {
        FragmentActivity page = Screens.open("/view_image?url=http%3A%2F%2F127.0.0.1%3A8089%2Fimages%2Fsponsor-1-wide.png");
        ImageView image = page.findViewById(com.selbero.azimov.R.id.image_view);
        assertTrue("no image", Attendees.waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        assertEquals(600, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aVideoOpens() throws Exception {
        shows("/video?target_url=http%3A%2F%2F127.0.0.1%3A8089%2Fvideos%2Fa.mp4", VideoPlayer_F.class);
    }

    @Test
    public void anInterstitialImageOpens() throws Exception {
        shows("/interstitial_image?interstitial_fg_url=http%3A%2F%2F127.0.0.1%3A8089%2Fimages%2Fa.png", Interstitial_Image_Fragment.class);
    }


    @Test
    public void anInterstitialVideoOpens() throws Exception {
        shows("/interstitial_video?interstitial_fg_url=http%3A%2F%2F127.0.0.1%3A8089%2Fvideos%2Fa.mp4", Interstitial_Video_Fragment.class);
    }

    @Test
    public void aScannedBadgeAndACodeReachTheirScreens() throws Exception {
        // The badge scanner sits in container `y1` with the camera allowed; the code scanner sits
        // in `v` and starts with the camera denied.
        assertEquals("BADGE-1042", scan("/scanner", R.id.y1, "BADGE-1042", true));
        // the camera is not allowed at first: the scanner asks, and starts once it is
        assertEquals("https://example.org/game/7", scan("/barcode_scanner?message=Scan%20the%20code", R.id.v, "https://example.org/game/7", false));
    }

    /**
     * Opens the scanner route and plays the device: the preview's surface comes, the back camera
     * shows a QR code of the text. Returns the code the screen kept once it closed.
     */
    private static String scan(String route, int container, String text, boolean allowed) throws Exception {
        if (allowed) {
            // The permission is set before the screen opens, so the scanner sees it on start.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera is registered at index 0 for the scanner to open.
        ShadowCamera.addCameraInfo(0, back);
        FragmentActivity activity = Screens.open(route);
        // The scanner is a child fragment inside the route's screen, found through the container's
        // id.
        Fragment scanner = Screens.screen(activity).getChildFragmentManager().findFragmentById(container);
        assertTrue(route + " embeds " + scanner, scanner instanceof GoogleBarcodeScanner_Fragment);
        if (!allowed) {
            assertTrue(Screens.text(activity).contains("The camera could not be started."));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // The permission is granted and the result is delivered by hand, as the system would
            // after the user allows it.
            Screens.screen(activity).onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        CameraSourcePreview preview = scanner.getView().findViewById(R.id.camera_preview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        // Every surface callback is told the surface exists, which lets the preview start the
        // camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The camera source and its camera are private fields, read by reflection to feed frames.
        CameraSource source = ReflectionHelpers.getField(scanner, "cameraSource");
        Camera camera = ReflectionHelpers.getField(source, "camera");
        int[] size = source.getPreviewSize();
        // A 4:2:0 frame is width×height×3/2 bytes, with luminance first: a 640×480 preview gives
        // 460,800 bytes, of which the first 307,200 are luminance.
        byte[] frame = new byte[size[0] * size[1] * 3 / 2];
        // Filling with 128 makes the frame mid grey with neutral colour, so only the drawn code
        // stands out.
        Arrays.fill(frame, (byte) 128);
        int side = Math.min(size[0], size[1]);
        // The code is drawn as a square the size of the shorter side: 480×480 for a 640×480
        // preview.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules become 0 and light ones 255 in the top-left square of the luminance
                // plane; rows advance by the full preview width.
                frame[y * size[0] + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
            }
        }
        String kept = "";
        // The frame is fed up to 100 times until the screen stores the code under
        // "pref_scanner_code".
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            Screens.idle(100);
            kept = Prefs.getDefault().getString2("pref_scanner_code", "");
        }
        // the device has Google Play services: no dialog asks for them over the camera
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog may remain shown; the code is returned only when none is.
        assertTrue(route + " left a dialog open", dialog == null || !dialog.isShowing());
        return kept;
    }
}
