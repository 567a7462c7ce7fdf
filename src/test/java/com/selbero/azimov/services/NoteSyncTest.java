/*
 * Saves a note on one session through NoteFavorites, asks the NoteSyncApi component to sync, then
 * polls the backend's state file until the note appears there. requestSync hands back no result,
 * so the test can only wait on the backend's written state and on the local unsynchronised-notes
 * cursor becoming empty.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.userData.NoteFavorites;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A note on a session, saved as the notes section saves it, is sent by the note sync and kept by the backend. */
@RunWith(AppTestRunner.class)
public class NoteSyncTest {
    private static final File STATE = new File("target/NoteSyncTest/state.json");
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
    public void aSessionNoteReachesTheBackend() throws Exception {
        Attendees.open("/schedule");
        assertTrue(Attendees.waitFor(() -> Database.getDbVersion() == 1));
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        // Uses a different session from the favourite and feedback tests; the note is keyed by its
        // local serial.
        long serial = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-102'"));

        NoteFavorites.saveNote("event", serial, "Ask about conflict resolution", 0f);
        Product.getInstance().getAppComponent(NoteSyncApi.class).requestSync();

        // Polls kept instead of a callback. Until the note arrives, either the state file or the
        // note's key is missing, and kept reports both as null.
        assertTrue("the note was not sent", Attendees.waitFor(() -> kept(serial) != null));
        assertEquals("Ask about conflict resolution", kept(serial).getString("note"));
        // An empty unsynchronised cursor shows the note sync marked the note as sent after the
        // backend took it.
        assertTrue(Attendees.waitFor(() -> !NoteFavorites.getUnsynchronisedNotesCursor().moveToFirst()));
    }

    /**
     * Reads the note stored for a local serial under notes, 1001 and schedule_list. Any failure,
     * such as a missing file, an unwritten key or unparsable JSON, yields null so that waitFor
     * keeps polling.
     */
    private static JSONObject kept(long serial) {
        try {
            return new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8))
                    .getJSONObject("notes").getJSONObject("1001").getJSONObject("schedule_list").optJSONObject(String.valueOf(serial));
        } catch (Exception e) {
            return null;
        }
    }
}
