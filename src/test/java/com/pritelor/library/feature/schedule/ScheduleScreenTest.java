package com.pritelor.library.feature.schedule;

import static org.junit.Assert.assertTrue;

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
}
