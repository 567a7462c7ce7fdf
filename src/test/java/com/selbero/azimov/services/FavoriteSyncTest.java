/*
 * Drives the app against a local BackendStandIn on port 8089 to show a favourite reaching the
 * backend. It opens the schedule screen, waits for the database, signs an attendee in and
 * favourites one session through the same RankingFavorite toggle the screen uses. It then runs
 * FavoriteSyncApi and parses the backend's JSON state file to confirm the favourite was stored.
 * The class hooks start one backend before the test and close it afterwards, and the shared state
 * file links what the backend writes to what the assertions read.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.FavoriteUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A session the attendee favourites reaches the backend through the sync of all her data. */
@RunWith(AppTestRunner.class)
public class FavoriteSyncTest {
    /**
     * The backend writes everything it keeps to this file, and the test parses the file directly
     * instead of querying the backend.
     */
    private static final File STATE = new File("target/FavoriteSyncTest/state.json");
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
    public void aFavouritedSessionIsKeptByTheBackend() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        // Waits until the database reports version 1 before the event table is queried below.
        assertTrue(Attendees.waitFor(() -> Database.getDbVersion() == 1));
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));

        // Maps the fixture's original serial to the app's local serial. That local serial keys
        // both the favourite and the backend's stored entry.
        long serial = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-101'"));
        new RankingFavorite(new Event(serial)).toggle(null, main, 0);
        assertTrue(EventFavorites.isFavorite(serial));

        Boolean[] result = new Boolean[1];
        // The callback runs asynchronously, so a one-element array carries its result out of the
        // lambda. Null means no answer yet, which is the condition waitFor polls on.
        FavoriteSyncApi.getInstance().sync(success -> result[0] = success);
        assertTrue(Attendees.waitFor(() -> result[0] != null));
        assertEquals(Boolean.TRUE, result[0]);

        // The favourite is nested under favorites, then the key 1001, then schedule_list, and
        // finally the local serial as a string. The test expects its value field to be 1.
        JSONObject kept = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("favorites").getJSONObject("1001").getJSONObject("schedule_list");
        assertNotNull("not kept: " + kept, kept.optJSONObject(String.valueOf(serial)));
        assertEquals(1, kept.getJSONObject(String.valueOf(serial)).getInt("value"));
        // nothing left to send
        assertEquals(0, FavoriteUtil.getUnsyncedSessions());
    }
}
