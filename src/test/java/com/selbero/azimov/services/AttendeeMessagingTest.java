/*
 * Sends an email from a logged-in attendee to attendee 5 through AttendeeMessagingApi and checks
 * both ends. One end is the callback's success flag. The other is the email found in the backend's
 * state file, the same file passed to the backend at start, which the test parses directly.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** An attendee writes an email to another attendee through the messaging API; the backend delivers it to his address. */
@RunWith(AppTestRunner.class)
public class AttendeeMessagingTest {
    /**
     * Passed to the backend at start and parsed by the test afterwards to see the delivered email.
     */
    private static final File STATE = new File("target/AttendeeMessagingTest/state.json");
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, STATE, true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void anEmailToAnotherAttendeeIsDelivered() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));

        // A one-element array lets the callback lambda store its result; null means the callback
        // has not run yet, which waitFor polls for.
        Boolean[] sent = new Boolean[1];
        AttendeeMessagingApi.getInstance().sendEmail(5, "Booth visit", "Shall we meet at 11?", success -> sent[0] = success);
        assertTrue(Attendees.waitFor(() -> sent[0] != null));
        assertEquals(Boolean.TRUE, sent[0]);

        JSONArray emails = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONArray("emails");
        // Exactly one entry, the single email this class sends, addressed to attendee 5's email.
        assertEquals(1, emails.length());
        assertEquals("emil@demo26.invalid", emails.getJSONObject(0).getString("to"));
        assertEquals("Shall we meet at 11?", emails.getJSONObject(0).getString("message"));
    }
}
