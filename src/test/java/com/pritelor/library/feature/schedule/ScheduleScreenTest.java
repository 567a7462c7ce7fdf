package com.pritelor.library.feature.schedule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pritelor.library.feature.AppScreens;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.DualPanelActivity;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The schedule screen, opened by its route: the event's days and their sessions. */
@RunWith(AppTestRunner.class)
public class ScheduleScreenTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/ScheduleScreenTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theScheduleRouteShowsTheFirstDaysSessions() throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity activity = AppScreens.open("/schedulev2").get();

        List<String> shown = AppScreens.waitForText(activity, "Opening Keynote", 20);
        // the event's two days, the schedule and the user's agenda, the first day's sessions in time order
        assertTrue(shown.toString(), shown.containsAll(List.of("Thu", "17", "Fri", "18", "Schedule", "My Agenda",
                "Thursday, December 17")));
        assertTrue(shown.toString(), shown.indexOf("Opening Keynote") < shown.indexOf("Building Offline-First Apps"));
        assertTrue(shown.toString(), shown.indexOf("Building Offline-First Apps") < shown.indexOf("SQLite in Production"));
    }

    @Test
    public void theSchedulesRowsShowAndASessionRowOpensTheSession() throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity activity = AppScreens.open("/schedule").get();

        // the show-all tab, the days; the first day's rows, the ticketed reception among them
        List<String> shown = AppScreens.waitForText(activity, "Evening Reception", 120);
        assertTrue(shown.toString(), shown.containsAll(List.of("All", "Thu 17 Dec", "Fri 18 Dec", "Opening Keynote",
                "Evening Reception")));
        assertTrue(shown.toString(), !shown.contains("Wed 31 Dec"));

        // a session's row opens that session, not its speaker's page
        View row = AppScreens.findText(activity, "Opening Keynote");
        while (row != null && !row.hasOnClickListeners()) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        assertNotNull(AppScreens.dump(activity), row);
        row.performClick();
        // the session's screen opens in this activity or in a new one
        String opened = null;
        for (long end = System.currentTimeMillis() + 120_000; opened == null && System.currentTimeMillis() < end; ) {
            AppScreens.idle(1);
            android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getExtras() != null) {
                opened = String.valueOf(next.getExtras().get("navigation"));
            } else if (AppScreens.texts(activity).contains("Where events and apps meet.")) {
                opened = "/event/1";
            }
        }
        assertNotNull(AppScreens.dump(activity), opened);
        assertTrue(opened, opened.contains("event/1") && !opened.contains("index"));
    }
}
