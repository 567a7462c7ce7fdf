/*
 * Logs an attendee in against a backend started once for the class and checks the state the app
 * keeps. Afterwards AttendeeApi reports logged in and Sync holds the account's first name. The
 * login success string must also be the latest toast. The not-logged-in check before login relies
 * on Attendees.open clearing the AttendeeApi instances that earlier tests left.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Screens;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Attendee login (the product's AttendeeApi: login v2 over the username/password form) against the backend. */
@RunWith(AppTestRunner.class)
public class AttendeeLoginTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/AttendeeLoginTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void anAttendeeLogsInAndTheAppKeepsHerAccount() throws Exception {
        Attendees.open("/schedule");
        assertFalse(AttendeeApi.getInstance().isLoggedIn());

        // Attendees.login waits for the login observable to complete and returns its first value;
        // TRUE is the success result.
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        // The first name comes from the profile data stored at login.
        assertEquals("Ada", Sync.getUserData("first_name"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }
}
