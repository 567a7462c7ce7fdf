/*
 * Opens each list screen of the app through its route with the Screens helpers and checks the
 * texts it shows. A few tests go below the screens: schedule reloads, ad rotation and gallery
 * image loading, shared-schedule counts on favourites, and notes written after signing in. One
 * backend is started for the whole class and closed after it, and each test leaves its screen
 * through Screens.close. Private fields and methods (scheduleController, visibleSubject,
 * showNextBanner) are reached by reflection to trigger or read state the screens do not expose.
 */
package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.library.feature.AppScreens;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Attendees;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.view.AdGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The list screens, each opened through its Nav route as the app opens it. */
@RunWith(AppTestRunner.class)
public class ListScreensTest {
    /**
     * Shared by every test: created once before the first and closed after the last.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, so every test talks to the same backend and the state it
        // keeps in the file under target.
        backend = BackendStandIn.start(8089, new File("target/ListScreensTest/state.json"), true);
    }

    @After
    public void leaveTheScreen() {
        // Closing after each test keeps a screen left open by one test from being the screen the
        // next test finds.
        Screens.close();
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theScheduleListsTheDaysSessions() throws Exception {
        shows("/schedule", Schedule_Pager_Fragment.class, "Opening Keynote", "Building Offline-First Apps");
    }

    @Test
    public void reloadingTheScheduleKeepsOneShowAllTab() throws Exception {
        Schedule_Pager_Fragment schedule = (Schedule_Pager_Fragment) Screens.screen(Screens.open("/schedule"));
        // Counted before the reload so the second assertion compares against what the first build
        // gave.
        int tabs = schedule.getTabLayout().getTabCount();
        // scheduleController is private, so reflection reaches it in order to call reload.
        java.lang.reflect.Field controller = Schedule_Pager_Fragment.class.getDeclaredField("scheduleController");
        controller.setAccessible(true);
        ((com.selbero.azimov.controllers.ScheduleController) controller.get(schedule)).reload();
        // Idle time lets the reload's posted work run before the tabs are counted again.
        Screens.idle(500);
        assertEquals(3, tabs);
        // An equal count after the reload means the reload replaced the tabs instead of adding
        // another show-all tab.
        assertEquals(tabs, schedule.getTabLayout().getTabCount());
    }

    @Test
    public void aReloadedScheduleReportsADayChosenOnce() throws Exception {
        Schedule_Pager_Fragment schedule = (Schedule_Pager_Fragment) Screens.screen(Screens.open("/schedule"));
        java.lang.reflect.Field controller = Schedule_Pager_Fragment.class.getDeclaredField("scheduleController");
        controller.setAccessible(true);
        ((com.selbero.azimov.controllers.ScheduleController) controller.get(schedule)).reload();
        Screens.idle(500);
        List<Integer> days = new ArrayList<>();
        // Registered only after the reload and before the page change, so only DaySelected events
        // posted by paging are collected; List.of(1) demands exactly one event, for page 1.
        Object listener = new Object() {
            @com.squareup.otto.Subscribe public void on(com.selbero.azimov.otto.DaySelected day) { days.add(day.position); }
        };
        com.selbero.azimov.model.otto.BusProvider.register(listener);
        schedule.getViewPager().setCurrentItem(1);
        Screens.idle(500);
        // Unregistered before the assertion so this listener receives nothing in later tests.
        com.selbero.azimov.model.otto.BusProvider.unregister(listener);
        assertEquals(List.of(1), days);
    }

    @Test
    public void theAgendaListsEverySession() throws Exception {
        // The date string checks that session times are formatted on the rows, not only the
        // titles.
        shows("/events", EventList_Activity_Fragment.class, "Accessible Interfaces", "Building Offline-First Apps", "Dec 17, 2026 1:30 PM");
    }

    @Test
    public void theSessionCategoriesAreListed() throws Exception {
        shows("/event_categories", EventCategoryList_Fragment.class, "Keynotes", "Engineering", "Design");
    }

    @Test
    public void theSessionCategoriesReadOnTheirRows() throws Exception {
        View list = Screens.open("/event_categories").getWindow().getDecorView();
        String text = Screens.text(list);
        // The row reads the name with its count in parentheses, so the match is on that full text.
        TextView name = (TextView) find(list, "Keynotes (3)");
        assertTrue(text, name != null);
        // 4.5:1 is the WCAG AA minimum for normal text; the message carries the measured ratio.
        assertTrue("a category reads at " + Screens.contrast(name) + ":1 on its row", Screens.contrast(name) >= 4.5);
    }

    @Test
    public void theExhibitorListShowsTheExhibitors() throws Exception {
        shows("/indexes?category=2", IndexList_Fragment.class, "Northwind Labs", "Kestrel Studio");
    }

    @Test
    public void theMenusSpeakersAndExhibitorsListThem() throws Exception {
        // Routes are read from the navigation table rather than written out, so the test follows
        // the link the data gives each drawer row.
        shows(menuLink("Speakers"), IndexList_Fragment.class, "Ada Varga", "Bruno Okafor");
        Screens.close();
        shows(menuLink("Exhibitors"), IndexList_Fragment.class, "Northwind Labs", "Kestrel Studio");
    }

    /** The route of the drawer's row with that title, as the event data gives it. */
    private static String menuLink(String title) throws Exception {
        // A screen is opened so the event database can be queried; finally closes it so the
        // caller's shows opens its own screen.
        Screens.open("/schedule");
        try (android.database.Cursor row = com.selbero.azimov.model.Database.getSqliteDb().rawQueryArgs(
                "SELECT link_url FROM navigation WHERE title = ?", new String[]{title})) {
            // moveToFirst's answer is not checked, so a title with no row makes getString throw
            // and the test fails there.
            row.moveToFirst();
            return row.getString(0);
        } finally {
            Screens.close();
        }
    }

    @Test
    public void theExhibitorCategoriesAreListed() throws Exception {
        shows("/index_categories", IndexCategoryList_Fragment.class, "Speakers", "Exhibitors");
    }

    @Test
    public void theVenueListShowsTheRooms() throws Exception {
        shows("/venues", VenueList_Fragment.class, "Main Hall", "Room A");
    }

    @Test
    public void aVenueWhoseRuleLeavesItVisibleIsListedForAUserTheRuleLetsNotIn() throws Exception {
        // Opening the event database first lets the raw UPDATE run before the venue screen loads.
        AppScreens.openEventDatabase();
        // Room A gets a restriction whose effect is 'visible', so it must still be listed next to
        // Main Hall.
        Database.getSqliteDb().getDatabase().execSQL("UPDATE venue SET access_restriction = 'vip', access_effect = 'visible' WHERE name = 'Room A'");
        shows("/venues", VenueList_Fragment.class, "Main Hall", "Room A");
    }

    @Test
    public void theVenueCategoriesAreListed() throws Exception {
        shows("/venue_categories", VenueCategoryList_Fragment.class, "Rooms", "Halls");
    }

    @Test
    public void theFavouritesOpen() throws Exception {
        shows("/favorites", Favorites_Activity_Fragment.class, "Schedule", "Speaker", "Venue");
    }

    @Test
    public void aFavouriteSessionShowsHowManyFriendsShareItBesideTheirMark() throws Exception {
        Attendees.open("/schedule");
        // assertEquals against Boolean.TRUE makes a null answer fail as well as false.
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        // signed in, the app's next screen syncs her data, with the friends' shared schedules:
        // Emil's holds SQLite in Production (5)
        FragmentActivity main = Screens.open("/schedule");
        // Polls until the synced shared schedules count one sharer for event 5, so the favourite
        // is set only after that count has arrived.
        assertTrue(Attendees.waitFor(() -> ShareMyScheduleStore.getInstance().countFor(5) == 1));
        // Makes event 5 a favourite so it appears on the favourites screen.
        new RankingFavorite(new Event(5)).toggle(null, main, 0);

        View list = Screens.open("/favorites").getWindow().getDecorView();
        String text = Screens.text(list);
        View row = null;
        // Walks up from the title through its parents until one holds a d1 view and takes that as
        // the row; reaching the root leaves row null.
        for (View v = find(list, "SQLite in Production"); v != null && row == null; v = (View) v.getParent()) {
            row = v.findViewById(R.id.d1) != null ? v : null;
        }
        // d1 must read the count of 1 synced above.
        assertTrue(text, row != null && "1".contentEquals(((TextView) row.findViewById(R.id.d1)).getText()));
        // the count stands beside the shared-schedule mark, not bare
        View mark = row.findViewById(R.id.c1);
        // The mark must be shown, drawn and wider and taller than one pixel, so an empty or
        // collapsed placeholder fails.
        assertTrue(mark.isShown() && mark.getBackground() != null && mark.getWidth() > 1 && mark.getHeight() > 1);
    }

    /** The text view that reads the words. */
    private static View find(View view, String words) {
        // Depth-first: the first match in child order wins; contentEquals compares with whatever
        // CharSequence the view holds, so styled text matches too.
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The type check in the loop condition lets a leaf view end the loop without casting it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aFavouritesListOpensOnItsEmptyView() throws Exception {
        FragmentActivity main = Screens.open("/favorites");
        // commitNow puts the fresh FavoriteFragment into G1 at once, so its empty message can be
        // read straight away.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.G1, new FavoriteFragment()).commitNow();
        assertTrue(Screens.text(main), Screens.text(main).contains(main.getString(R.string.favorites_empty_message)));
    }

    @Test
    public void aFavouritesListRotatesItsAdsWhileItShows() throws Exception {
        FragmentActivity main = Screens.open("/favorites");
        FavoriteFragment list = new FavoriteFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.G1, list).commitNow();
        // An in-animation set on the Y2 switcher is taken as the sign that rotation started.
        assertTrue("its ads rotate while it shows", ((ImageSwitcher) list.getView().findViewById(R.id.Y2)).getInAnimation() != null);
    }

    @Test
    public void anAdRotationPausedWhileItsHeaderIsHiddenHoldsItsTicksTillResumed() throws Exception {
        // The controller has no banners, so only its block on ticks is observed.
        AdController ads = new AdController("empty", new ImageSwitcher(Screens.open("/schedule")), null);
        ads.startRotation();
        ads.pauseRotation();
        // getValue answers the subject's latest value, so pause must have set true and resume must
        // set false; null would mean nothing was emitted.
        assertEquals(Boolean.TRUE, ticksHeld(ads));
        ads.resumeRotation();
        assertEquals(Boolean.FALSE, ticksHeld(ads));
        // Stopped so no rotation runs on into the next test.
        ads.stopRotation();
    }

    @Test
    public void anAdGalleryWhoseBannerLoadsAfterItLeftTheWindowStartsNoTimer() throws Exception {
        FragmentActivity main = Screens.open("/schedule");
        List<FileCache.ListenerBitmap> loads = new ArrayList<>();
        IBanner banner = new IBanner() {
            public long getSerial() { return 1; }
            // Each load is only recorded, so the test decides when and how each image answers.
            public void loadImage(Context context, boolean useCache, boolean useNetwork, FileCache.ListenerBitmap listener) { loads.add(listener); }
            public String getImageUrl() { return ""; }
            public String name() { return "Banner"; }
        };
        // Two entries of the same banner give the gallery a next banner to move to.
        AdGallery gallery = new AdGallery(Screens.screen(main), Arrays.asList(banner, banner), 100);
        ViewGroup content = main.findViewById(android.R.id.content);
        // Attached and then detached before any image answers, so the first answer arrives while
        // the gallery is out of the window.
        content.addView(gallery);
        content.removeView(gallery);
        loads.get(0).onBitmapResult("", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), false);
        Screens.idle(500);
        // A size above 1 would mean a timer started and asked for the next banner's image.
        int loaded = loads.size();
        // Cancelled before asserting, so a timer that did start stops.
        gallery.cancelFlipping();
        assertEquals("no next banner loads once the gallery left the window", 1, loaded);
    }

    @Test
    public void anAdGalleryKeepsEachBannerOnItsOwnViewAfterOneFailedToLoad() throws Exception {
        List<FileCache.ListenerBitmap> loads = new ArrayList<>();
        AdGallery gallery = galleryOfTwo(loads);
        // The first load fails with a null bitmap, a tick moves on, then the second succeeds; the
        // view tagged 1 must stay child 1 and not shift into the failed banner's place.
        loads.get(0).onBitmapResult("", null, false);
        tick(gallery);
        loads.get(1).onBitmapResult("", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), false);
        assertEquals("the second banner's view is the second child", 1, gallery.indexOfChild(gallery.findViewWithTag(1)));
    }

    @Test
    public void anAdGalleryPutsAnImageThatLoadsAfterATickOnItsOwnBannersView() throws Exception {
        List<FileCache.ListenerBitmap> loads = new ArrayList<>();
        AdGallery gallery = galleryOfTwo(loads);
        // The tick comes before the first image answers, so the late image must still land on the
        // view tagged 0.
        tick(gallery);
        loads.get(0).onBitmapResult("", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), false);
        assertEquals("the first banner's image is on the first banner's view", 0, gallery.getChildAt(0).getTag());
    }

    /** A gallery of two banners, out of any window, whose image loads wait in loads for an answer. */
    private static AdGallery galleryOfTwo(List<FileCache.ListenerBitmap> loads) throws Exception {
        IBanner banner = new IBanner() {
            public long getSerial() { return 1; }
            public void loadImage(Context context, boolean useCache, boolean useNetwork, FileCache.ListenerBitmap listener) { loads.add(listener); }
            public String getImageUrl() { return ""; }
            public String name() { return "Banner"; }
        };
        // Built on a screen's fragment but never added to a view, so it stays out of any window.
        return new AdGallery(Screens.screen(Screens.open("/schedule")), Arrays.asList(banner, banner), 100);
    }

    /** One tick of the gallery's timer. */
    private static void tick(AdGallery gallery) throws Exception {
        // showNextBanner is private; calling it by reflection acts as one timer firing without
        // waiting for it.
        java.lang.reflect.Method next = AdGallery.class.getDeclaredMethod("showNextBanner");
        next.setAccessible(true);
        next.invoke(gallery);
    }

    /** The rotation's block on its ticks (true holds them), which no view shows without banners. */
    private static Object ticksHeld(AdController ads) throws Exception {
        // visibleSubject is private; reflection reads the subject so its current value can be
        // returned.
        java.lang.reflect.Field held = AdController.class.getDeclaredField("visibleSubject");
        held.setAccessible(true);
        return ((io.reactivex.subjects.BehaviorSubject<?>) held.get(ads)).getValue();
    }

    @Test
    public void theFavouritesAndNotesNameTheirActionsInWords() throws Exception {
        // The actions are looked up by these words, so an action shown only as an icon would fail.
        shows("/favorites", Favorites_Activity_Fragment.class, "Sync with web");
        Screens.close();
        shows("/notes", Notes_Fragment.class, "Export notes");
    }

    @Test
    public void theNotesOpen() throws Exception {
        // No texts are given, so only that the route opens a Notes_Fragment is checked.
        shows("/notes", Notes_Fragment.class);
    }

    @Test
    public void aNoteWrittenAfterSigningInShowsInMyNotesWithoutTheEmptyMessage() throws Exception {
        // opened signed out, My Notes has no attendee section; signed in, its next reload also asks for attendee notes
        FragmentActivity main = Attendees.open("/notes");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        // The refresh is asked for directly, then polled until attendees can be listed, so the
        // next reload of My Notes also asks for attendee notes.
        AttendeeApi.getInstance().refresh(main, null);
        assertTrue(Attendees.waitFor(() -> AttendeeApi.getInstance().isReady() && AttendeeApi.getInstance().canListAttendees()));
        // Saves a note on event 1, which the page should then list under its session title.
        NoteFavorites.saveNote("event", 1, "Ask about the keynote", 0);
        // The first child fragment's view is the page whose text is read.
        View page = ((Fragment) Screens.screen(main).getChildFragmentManager().getFragments().get(0)).requireView();
        // This wait's answer is not asserted; the check below reads the same text once more and
        // prints the page if it fails.
        Attendees.waitFor(() -> Screens.text(page).contains("Opening Keynote") && !Screens.text(page).contains("No notes yet"));
        String text = Screens.text(page);
        assertTrue(text, text.contains("Opening Keynote") && !text.contains("No notes yet"));
    }

    @Test
    public void theSearchFindsSessions() throws Exception {
        // Fragment.class accepts any fragment, so only the found session is checked, not the
        // screen's class.
        shows("/search?search_query=Keynote", Fragment.class, "Opening Keynote");
    }

    @Test
    public void theTagsAreListed() throws Exception {
        // Only that the route opens a TagList_Fragment is checked; no tag names are required.
        shows("/tags_list", TagList_Fragment.class);
    }


    @Test
    public void theSearchResultsListTheMatchingSessions() throws Exception {
        shows("/search_results?search_query=Keynote", Fragment.class, "Opening Keynote");
    }
}
