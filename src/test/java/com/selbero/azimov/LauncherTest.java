/*
 * Runs the app end to end under AppTestRunner against one BackendStandIn shared by the class,
 * started before the first test and closed after the last. Before each test the host device's
 * network and disk conditions are set again; launch then drives StartApp.Session from the Loader
 * through the event guide to the DualPanelActivity main screen. The tests then restart the Loader,
 * open the drawer, tap a menu row or open a Nav route or link, and check the visible text that
 * text collects from the view tree. idle advances the main looper in 100 ms steps, each followed
 * by a real 100 ms sleep, because the app's work runs on other threads and posts back.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.HostDevice;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.pritelor.library.feature.today.view.TodayFragment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The launcher (Loader) runs its steps to the main screen, whose drawer menu opens the screens. */
@RunWith(AppTestRunner.class)
public class LauncherTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 8089 is where StartApp's comment says the app's hosts point; the state file sits
        // under target/launchertest.
        backend = BackendStandIn.start(8089, new File("target/launchertest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Before
    public void freshStart() {
        // Runs before every test, so each one starts with the same device conditions.
        HostDevice.onWifiWithDiskSpace();
    }

    @Test
    public void theLauncherReachesTheMainScreenWithTheMenuFromTheEventsSettings() throws Exception {
        // The first start chooses the event, so the Loader built next goes straight to the event's
        // screen; the cast fails if that screen is not a FragmentActivity.
        launch();
        // the next start opens the chosen event on its default screen
        FragmentActivity main = (FragmentActivity) StartApp.Session.follow(Robolectric.buildActivity(Loader.class).setup().get());
        idle(2000);

        // the default screen is the menu's first item (Today)
        assertTrue(String.valueOf(screen(main)), screen(main) instanceof TodayFragment);
        String menu = openMenu(main);
        for (String item : new String[] {"Today", "Schedule", "Speakers", "Attendees", "My Favorites", "Settings", "About"}) {
            assertTrue(item + " missing from the menu:\n" + menu, menu.contains(item));
        }
        // a section that holds items shows its header above them
        assertTrue(menu, menu.toUpperCase().contains("PEOPLE\nSPEAKERS\n"));
    }

    @Test
    public void theLauncherShowsTheEventsInterstitialBeforeTheMainScreen() throws Exception {
        launch();
        // the chosen event's next start
        Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
        assertTrue(StartApp.Session.follow(loader) instanceof DualPanelActivity);
        // Looked up on the Loader, not on the main screen, because the Loader is the one showing
        // it.
        DialogFragment interstitial = (DialogFragment) loader.getSupportFragmentManager().findFragmentByTag("interstitial");
        assertNotNull("no interstitial", interstitial);
        ImageView image = interstitial.requireView().findViewById(R.id.V2);
        // A null drawable, or one that is not a bitmap, fails; isShown also needs every ancestor
        // visible.
        assertTrue(String.valueOf(image.getDrawable()), image.isShown() && image.getDrawable() instanceof BitmapDrawable);
        TextView skip = interstitial.requireView().findViewById(R.id.X2);
        // The message carries the measured ratio, so a failure shows how far it is from 4.5.
        assertTrue("Skip reads at " + Screens.contrast(skip) + ":1", skip.isShown() && Screens.contrast(skip) >= 4.5);
    }

    @Test
    public void aMenuItemOpensItsScreen() throws Exception {
        FragmentActivity main = launch();
        openMenu(main);

        // Categories is not among the items checked in the first test; menuItem returns its whole
        // row, whose click listener opens the screen.
        View categories = menuItem(main.findViewById(R.id.left_drawer), "Categories");
        assertNotNull("no Categories item in the menu", categories);
        categories.performClick();

        // Waits up to 30 s in 100 ms looper steps; null on timeout fails the instanceof check.
        Activity screen = StartApp.Session.next(30);
        assertTrue(String.valueOf(screen), screen instanceof DualPanelActivity);
        idle(3000);
        String text = text(screen.getWindow().getDecorView());
        // the event's session categories, from the event database
        assertTrue(text, text.contains("Keynotes") && text.contains("Engineering"));
    }

    @Test
    public void theScheduleRouteListsTheSessions() throws Exception {
        launch();
        // Opens the route directly, the way the menu's items do, with no tap.
        ReplaceInfoUtil.openNav(new Nav(Uri.parse("/schedule")));

        Activity screen = StartApp.Session.next(30);
        assertTrue(String.valueOf(screen), screen instanceof DualPanelActivity);
        idle(3000);
        // the day pager has room on the screen and its page lists the event's sessions
        View pager = screen.findViewById(R.id.schedule_pager);
        // A pager of 100 px or less is taken to have no room for its pages.
        assertTrue("the day pager is " + pager.getHeight() + " px high", pager.getHeight() > 100);
        String sessions = text(pager);
        assertTrue(sessions, sessions.contains("Opening Keynote") && sessions.contains("Building Offline-First Apps"));
    }

    @Test
    public void aLinkToARouteStartsTheAppOnThatScreen() throws Exception {
        launch();
        // a link with the event's scheme, as another app or a notification opens it
        Intent link = new Intent(Intent.ACTION_VIEW, new Nav(Uri.parse("/event_categories")).toAndroidUri());
        // The Loader is given the link intent, so it opens the linked route instead of the default
        // screen.
        Activity screen = StartApp.Session.follow(Robolectric.buildActivity(Loader.class, link).setup().get());
        assertTrue(String.valueOf(screen), screen instanceof DualPanelActivity);
        idle(3000);
        String text = text(screen.getWindow().getDecorView());
        assertTrue(text, text.contains("Keynotes") && text.contains("Engineering"));
    }

    /** Starts the launcher as the user does (picking demo26 in the event guide) and follows it to the screen it opens. */
    private static FragmentActivity launch() throws Exception {
        // When no event is chosen yet, start taps this name in the event guide; otherwise it
        // returns the screen the Loader opened.
        Activity main = StartApp.Session.start("Azimov Demo Summit");
        assertTrue(String.valueOf(main), main instanceof DualPanelActivity);
        idle(2000);
        return (FragmentActivity) main;
    }

    /**
     * Null when nothing sits in the G1 container.
     */
    private static Fragment screen(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.G1);
    }

    /** Opens the drawer as the user does; its text. */
    private static String openMenu(FragmentActivity main) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation; the idle lets its layout and listeners run.
        idle(1000);
        return text(laidOut(main.findViewById(R.id.left_drawer)));
    }

    /** The view laid out at a tall phone's size, so that its lists show every item. */
    private static View laidOut(View view) {
        // EXACTLY forces 480 by 2400 px whatever the parent allows, and layout places the view at
        // the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2400);
        return view;
    }

    /** The menu's row (a list item) that shows the title. */
    private static View menuItem(View view, String title) {
        // contentEquals compares characters only, so styled text matches, but only the exact
        // title: "Categories (3)" would not.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            View row = view;
            // Climbs until the parent is a RecyclerView, so the result is the list's item view;
            // with no RecyclerView above, it stops at the topmost View.
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        // Depth first in child order: the first matching TextView wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        // Runs ceil(millis / 100) rounds: 2000 gives 20, 150 gives 2.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The real sleep gives the app's other threads time to finish and post to the main
            // looper before the next step.
            Thread.sleep(100);
        }
    }

    /** The visible texts, in layout order. */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        // A view that is not VISIBLE drops its whole subtree.
        if (view.getVisibility() == View.VISIBLE) {
            // Empty texts are skipped, so blank labels add no lines; each text ends with a
            // newline, which the menu header check relies on.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text.append(text(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return text.toString();
    }
}
