/*
 * Drives the category list against a local backend. The test opens the list, finds the clickable
 * row tagged with category id 2 and clicks it. It then captures the activity that the click starts
 * and reads that activity's "navigation" extra into a Nav. Finally it opens the same route to
 * check which sessions are listed. The backend is started once for the class and closed after it.
 * Each test closes its screen in the After hook, so the open activity held by Screens does not
 * carry into the next test.
 */
package com.selbero.azimov.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.fragments.EventCategoryList_Fragment;
import com.selbero.azimov.fragments.EventList_Activity_Fragment;
import com.selbero.azimov.fragments.Screens;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/**
 * A tapped category opens the route of its category list's detail screen (Nav.forClass) with the
 * category as a param, and that screen lists only the category's sessions.
 */
@RunWith(AppTestRunner.class)
public class CategoryRouteTest {
    /**
     * Shared by every test in the class; created in startBackend and closed in stopBackend.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Each test class passes its own state file under target, so classes don't share what the
        // backend keeps.
        backend = BackendStandIn.start(8089, new File("target/CategoryRouteTest/state.json"), true);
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
    public void aTappedCategoryListsOnlyItsSessions() throws Exception {
        FragmentActivity activity = Screens.open("/event_categories");
        Fragment categories = Screens.screen(activity);
        assertTrue("shows " + categories, categories instanceof EventCategoryList_Fragment);

        Screens.text(activity); // lays the rows out
        View engineering = rowTagged(activity.getWindow().getDecorView(), 2L); // "Engineering"
        assertNotNull("no row of category 2:\n" + Screens.text(activity), engineering);
        engineering.performClick();
        // The click starts the next activity asynchronously, so the loop idles the app up to 300
        // times and checks after each idle; started stays null if nothing opened, which the next
        // assertion reports.
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            Screens.idle(100);
            started = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        // on a phone the list opens in a new main activity, with its route in the "navigation" extra
        assertNotNull("nothing opened", started);
        assertEquals(DualPanelActivity.class.getName(), started.getComponent().getClassName());
        Uri route = started.getParcelableExtra("navigation");
        Nav nav = new Nav(route);
        assertEquals(EventList_Activity_Fragment.class.getName(), nav.getClassName());
        // The category id travels as a string param of the route, so the row's tag 2L reads back
        // as "2".
        assertEquals("2", nav.getCategory());

        Screens.close();
        // The captured route is reopened as a screen, as the new main activity would read it, to
        // check its filtered list.
        activity = Screens.open(route.toString());
        Fragment shown = Screens.screen(activity);
        assertTrue("shows " + shown, shown instanceof EventList_Activity_Fragment);
        String text = Screens.text(activity);
        assertTrue(text, text.contains("Building Offline-First Apps"));
        assertTrue(text, text.contains("SQLite in Production"));
        // Sessions of other categories must be absent, which shows the list is filtered rather
        // than complete.
        assertFalse(text, text.contains("Design Systems at Scale"));
        assertFalse(text, text.contains("Opening Keynote"));
    }

    /** The shown, clickable view (a category row) whose tag is the given category id. */
    private static View rowTagged(View view, Long id) {
        // A hidden view ends the search of its whole subtree, so rows of a screen that is not
        // showing can't match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The tag must equal the boxed Long, so an Integer 2 or the string "2" would not match; a
        // tagged view without a click listener falls through, and the search goes on into its
        // children.
        if (id.equals(view.getTag()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order; the first match is returned.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rowTagged(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
