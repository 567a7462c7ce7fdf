/*
 * Checks that a feedback answer saved locally travels to the backend and is marked as sent. After
 * opening the schedule, waiting for the database and signing in, it builds a FeedbackAnswer for
 * one session, saves it and runs the feedback sync that Product creates. It then reads the answer
 * back from the backend's state file and checks that the local cursor of unsynchronised answers is
 * empty. One BackendStandIn on port 8089 is shared by the class and closed after it.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A session feedback answer, stored as the feedback form stores it, is sent by the feedback sync and kept by the backend. */
@RunWith(AppTestRunner.class)
public class FeedbackSyncTest {
    private static final File STATE = new File("target/FeedbackSyncTest/state.json");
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
    public void aFeedbackAnswerReachesTheBackend() throws Exception {
        Attendees.open("/schedule");
        assertTrue(Attendees.waitFor(() -> Database.getDbVersion() == 1));
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        // The serial is kept as text here because FeedbackAnswer takes it as a string, and the
        // backend's key for the answer is built from it.
        String serial = Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-101'");

        // as the feedback form's text question stores its answer (AzimovTextFeedbackView)
        FeedbackAnswer answer = new FeedbackAnswer(serial, "e", 1, 1);
        // Answers are held in a JSON array even for a single text answer. The backend keeps them
        // as values, and the first entry is checked below.
        answer.setAnswers(new JSONArray().put("5"));
        answer.save();
        Boolean[] result = new Boolean[1];
        Product.getInstance().createFeedbackSyncApi().sync(success -> result[0] = success);
        assertTrue(Attendees.waitFor(() -> result[0] != null));
        assertEquals(Boolean.TRUE, result[0]);

        // The backend keys each answer by its four constructor fields joined with '|', here e, the
        // serial, 1 and 1, all nested under feedback and then 1001.
        JSONObject kept = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("feedback").getJSONObject("1001").getJSONObject("e|" + serial + "|1|1");
        assertEquals("5", kept.getJSONArray("values").getString(0));
        // An empty cursor of unsynchronised answers shows that the sync marked this answer as
        // sent. Try-with-resources closes the cursor even if the assertion fails.
        try (Cursor unsent = FeedbackAnswers.getUnsynchronisedAnswers()) {
            assertFalse(unsent.moveToFirst());
        }
    }
}
