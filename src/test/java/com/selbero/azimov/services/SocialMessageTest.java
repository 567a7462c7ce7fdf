package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.store.SocialMessageStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A post written on the social network screen is stored as pending, sent by SocialMessageApi and kept by the backend. */
@RunWith(AppTestRunner.class)
public class SocialMessageTest {
    private static final File STATE = new File("target/SocialMessageTest/state.json");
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
    public void aPostReachesTheStream() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));

        // as Private_Social_Network_Message_Post_Fragment.submitMessage does
        String uuid = UUID.randomUUID().toString();
        SocialMessage message = new SocialMessage(uuid, null, AttendeeApi.getInstance().getAttendeeUuid(), new Date(), 0, 0,
                null, null, "See you at the #keynote", null, null, false, Collections.singletonList("keynote"), true, null);
        SocialMessageStore.getInstance().saveMessage(message, true, false);
        SocialMessageApi.getInstance().schedulePendingMessages();

        assertTrue("the post was not sent", Attendees.waitFor(() -> posted(uuid) != null));
        assertEquals("See you at the #keynote", posted(uuid).getString("message"));
        assertEquals(1, posted(uuid).getInt("sender_id"));
        assertTrue(Attendees.waitFor(() -> SocialMessageStore.getInstance().getPendingMessages().isEmpty()));
    }

    private static JSONObject posted(String uuid) {
        try {
            JSONArray psn = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONArray("psn");
            for (int i = 0; i < psn.length(); i++) {
                if (uuid.equals(psn.getJSONObject(i).getString("uuid"))) {
                    return psn.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            // not written yet
        }
        return null;
    }
}
