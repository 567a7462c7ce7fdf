/*
 * Exercises direct messages in both directions against one backend shared by the class. The
 * sending test queues a message locally with DirectMessages.sendMessage, and only then does
 * syncDirectMessages upload the queue. The backend's state file shows what arrived. The second
 * test also posts two replies on the backend as attendee 5 and syncs again so they come down as
 * unread. It then opens the conversation and inbox screens to check their text and the time
 * stamps' contrast. Both tests share the state file, so the second counts messages relative to
 * what was there before.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.fragments.DirectMessageInbox_Fragment;
import com.selbero.azimov.fragments.Screens;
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
    /**
     * The backend's state file; messages() reads its messages array back.
     */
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
        FragmentActivity main = Attendees.signInAda();
        // Precondition: the app allows instant messages in this signed-in session.
        assertTrue(AttendeeMessagingApi.canSendInstant(main));

        // Queueing only stores the message locally; the explicit sync on the next line sends it.
        DirectMessages.sendMessage(5, "Coffee after the keynote?");
        AttendeeMessagingApi.getInstance().syncDirectMessages(main);

        // Polls the backend's state until the upload shows up, then checks the first message's
        // sender, recipient and text.
        assertTrue("the message was not sent", Attendees.waitFor(() -> messages().length() > 0));
        JSONObject sent = messages().getJSONObject(0);
        assertEquals(1, sent.getInt("sender_id"));
        assertEquals(5, sent.getInt("recipient_id"));
        assertEquals("Coffee after the keynote?", sent.getString("message"));
        // After the upload the local message must no longer count as unsynchronised.
        assertTrue(Attendees.waitFor(() -> DirectMessages.getUnsynchronisedMessages().getCount() == 0));
    }

    @Test
    public void theConversationAndTheInboxShowTheMessagesBothWays() throws Exception {
        FragmentActivity main = Attendees.signInAda();
        // The count before sending, since the other test may already have left messages in the
        // shared state.
        int before = messages().length();
        DirectMessages.sendMessage(5, "Coffee after the keynote?");
        DirectMessages.sendMessage(5, "I am at the Expo Hall.");
        AttendeeMessagingApi.getInstance().syncDirectMessages(main);
        assertTrue(Attendees.waitFor(() -> messages().length() == before + 2));

        // Emil answers twice from his own phone
        String token = new JSONObject(backend.post("v1/live/authenticate", "{\"user\": \"emil@demo26.invalid\", \"pass\": \"emil-pass\"}", null)).getString("token");
        backend.post("v1/message/sync", "{\"messages\": [{\"uuid\": \"e-1\", \"sender_id\": 5, \"recipient_id\": 1, \"message\": \"Yes, gladly!\"},"
                + " {\"uuid\": \"e-2\", \"sender_id\": 5, \"recipient_id\": 1, \"message\": \"Coming over now.\"}]}", token);
        AttendeeMessagingApi.getInstance().syncDirectMessages(main);
        // Only the two replies are unread; the two messages this attendee sent don't count.
        assertTrue(Attendees.waitFor(() -> DirectMessages.getUnreadCount() == 2));

        FragmentActivity shown = Screens.open("/messages?serial=5");
        assertTrue(Screens.screen(shown) instanceof DirectMessageConversation_Fragment);
        String conversation = Screens.text(shown);
        for (String text : new String[]{"Coffee after the keynote?", "I am at the Expo Hall.", "Yes, gladly!", "Coming over now."}) {
            assertTrue(conversation, conversation.contains(text));
        }
        // the messages' time stamps read on their rows
        ListView rows = shown.findViewById(android.R.id.list);
        // At least the four messages must be laid out as rows before their time stamps are
        // checked.
        assertTrue(rows.getChildCount() >= 4);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView time = rows.getChildAt(i).findViewById(R.id.j0);
            // Each row's time stamp must reach a contrast ratio of 4.5:1, the WCAG minimum for
            // normal text; the failure message prints the measured ratio.
            assertTrue(time.getText() + " reads at " + Screens.contrast(time) + ":1", Screens.contrast(time) >= 4.5);
        }
        shown = Screens.open("/inbox");
        assertTrue(Screens.screen(shown) instanceof DirectMessageInbox_Fragment);
        String inbox = Screens.text(shown);
        assertTrue(inbox, inbox.contains("Emil Sato"));
        // the inbox's empty row shows only without messages
        assertFalse(inbox, inbox.contains(SEMANTICS.attendeeDirectMessageEmpty()));
    }

    /**
     * Any read or parse failure, such as a file not yet written, gives an empty array, so waitFor
     * keeps polling instead of failing.
     */
    private static JSONArray messages() {
        try {
            return new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONArray("messages");
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
