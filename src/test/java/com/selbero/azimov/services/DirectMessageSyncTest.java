package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.model.userData.DirectMessages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A direct message to another attendee, queued as the conversation screen queues it, is sent by the message sync. */
@RunWith(AppTestRunner.class)
public class DirectMessageSyncTest {
    private static final File STATE = new File("target/DirectMessageSyncTest/state.json");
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
    public void aDirectMessageReachesTheOtherAttendee() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        // the sync of all her data brings the attendee list (AttendeeApi.syncIfDue on resume)
        AttendeeApi.getInstance().refresh(main, null);
        assertTrue("no attendee database", Attendees.waitFor(() -> AttendeeApi.getInstance().hasDatabaseAttendee()));
        assertTrue(AttendeeMessagingApi.canSendInstant(main));

        DirectMessages.sendMessage(5, "Coffee after the keynote?");
        AttendeeMessagingApi.getInstance().syncDirectMessages(main);

        assertTrue("the message was not sent", Attendees.waitFor(() -> messages().length() > 0));
        JSONObject sent = messages().getJSONObject(0);
        assertEquals(1, sent.getInt("sender_id"));
        assertEquals(5, sent.getInt("recipient_id"));
        assertEquals("Coffee after the keynote?", sent.getString("message"));
        assertTrue(Attendees.waitFor(() -> DirectMessages.getUnsynchronisedMessages().getCount() == 0));
    }

    private static JSONArray messages() {
        try {
            return new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONArray("messages");
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
