package com.pritelor.library.feature.sponsorship;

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

/**
 * Sponsorship banners on the schedule: the sponsorship service (backend stand-in, data/backend.sql) asks for
 * a banner after every 3 sessions, its assets in turn.
 */
@RunWith(AppTestRunner.class)
public class SponsorshipBannerTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/SponsorshipBannerTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theScheduleShowsTheServicesBannerAfterEveryThirdSession() throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity activity = AppScreens.open("/schedulev2").get();

        String banner = "[image: Northwind Labs: offline-first databases]";
        List<String> shown = AppScreens.waitForText(activity, banner, 20);
        assertTrue(shown.toString(), shown.contains(banner));
        // after the day's third session (before its fourth), and the next asset after the sixth session
        int first = shown.indexOf(banner);
        assertTrue(shown.toString(), shown.indexOf("Design Systems at Scale") < first && first < shown.indexOf("Accessible Interfaces"));
        int second = shown.indexOf("[image: Kestrel Studio: design tooling]");
        assertTrue(shown.toString(), shown.indexOf("Day Two Keynote") < second && second < shown.indexOf("Maps and Wayfinding"));
    }
}
