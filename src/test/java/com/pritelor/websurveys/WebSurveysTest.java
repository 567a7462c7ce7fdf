/*
 * Opens the app, then logs in and signs in a test attendee against a backend process started once
 * for the class. It then opens the web surveys screen and polls its text until a known survey
 * title appears.
 */
package com.pritelor.websurveys;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.integration.ProxyUser;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Web surveys: the /websurveys screen lists the surveys the backend holds for the signed-in attendee. */
@RunWith(AppTestRunner.class)
public class WebSurveysTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/websurveys/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theSignedInAttendeesSurveysAreListed() throws Exception {
        Screens.open("/richpush"); // the app as started: model and event database
        // logIn's boolean result must be true before signIn runs with the same credentials.
        assertTrue("the app login failed", ProxyUser.logIn("ada@demo26.invalid", "ada-pass"));
        ProxyUser.signIn("ada@demo26.invalid", "ada-pass");
        FragmentActivity screen = Screens.open("/websurveys");
        String shown = "";
        // shown starts empty so the loop runs at least once; the text is read again in each of at
        // most 300 idle rounds, and the loop ends as soon as the survey title shows.
        for (int i = 0; i < 300 && !shown.contains("Venue feedback"); i++) {
            Screens.idle(100);
            shown = Screens.text(screen);
        }
        assertTrue(shown, shown.contains("Venue feedback"));
    }
}
