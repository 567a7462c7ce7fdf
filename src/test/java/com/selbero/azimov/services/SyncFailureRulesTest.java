package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.FavoriteUtil;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A sync the backend can't be reached for reports failure and keeps the change, which the next sync sends. */
@RunWith(AppTestRunner.class)
public class SyncFailureRulesTest {
    private static final File STATE = new File("target/SyncFailureRulesTest/state.json");

    @Test
    public void aFavouriteNotSentWhileTheBackendIsDownIsSentLater() throws Exception {
        BackendStandIn backend = BackendStandIn.start(8089, STATE, true);
        FragmentActivity main;
        long serial;
        try {
            main = Attendees.open("/schedule");
            assertTrue(Attendees.waitFor(() -> Database.getDbVersion() == 1));
            assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
            serial = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-106'"));
        } finally {
            backend.close();
        }
        awaitPortFree();

        int unsent = FavoriteUtil.getUnsyncedSessions();
        new RankingFavorite(new Event(serial)).toggle(null, main, 0);
        assertEquals(Boolean.FALSE, sync());
        assertEquals(unsent + 1, FavoriteUtil.getUnsyncedSessions());

        // the backend is back, with what it kept (Ada's session)
        backend = BackendStandIn.start(8089, STATE, false);
        try {
            assertEquals(Boolean.TRUE, sync());
            assertEquals(0, FavoriteUtil.getUnsyncedSessions());
            assertEquals(1, new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8))
                    .getJSONObject("favorites").getJSONObject("1001").getJSONObject("schedule_list")
                    .getJSONObject(String.valueOf(serial)).getInt("value"));
        } finally {
            backend.close();
        }
    }

    /** Waits until nothing listens on the stand-in's port any more. */
    private static void awaitPortFree() throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", 8089)) {
                Thread.sleep(100);
            } catch (IOException refused) {
                return;
            }
        }
    }

    private static Boolean sync() throws Exception {
        Boolean[] result = new Boolean[1];
        FavoriteSyncApi.getInstance().sync(success -> result[0] = success);
        assertTrue(Attendees.waitFor(() -> result[0] != null));
        return result[0];
    }
}
