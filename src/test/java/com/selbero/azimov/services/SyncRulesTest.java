package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.FavoriteUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the syncs rest on: a refused login keeps nothing; stored credentials renew an ended session; nothing syncs while logged out; a sync with nothing to send brings the backend's changes (favourites, feedback). */
@RunWith(AppTestRunner.class)
public class SyncRulesTest {
    /**
     * The backend writes its state here, and tokens() reads the issued tokens back from the file.
     */
    private static final File STATE = new File("target/SyncRulesTest/state.json");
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
    public void aRefusedLoginKeepsNoAccountAndNoCredentials() throws Exception {
        Attendees.open("/schedule");
        // The count is taken before the refused login, so the check below shows the refusal issued
        // no new token.
        int tokens = tokens();
        assertEquals(Boolean.FALSE, Attendees.login("ada@demo26.invalid", "not-her-password"));
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        // nothing to retry at the next start
        assertFalse(AttendeeApi.getInstance().tryAutoLogin(null, false));
        assertEquals("the backend gave out a token", tokens, tokens());
    }

    /**
     * Counts the keys of the "tokens" object in the state file. A file that does not exist yet
     * counts as 0, and a file without "tokens" makes getJSONObject throw.
     */
    private static int tokens() throws Exception {
        return STATE.exists() ? new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("tokens").length() : 0;
    }

    @Test
    public void anEndedSessionLogsInAgainWithTheStoredCredentials() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("emil@demo26.invalid", "emil-pass"));
        // The count is taken after the login, so the renewal must add exactly one: if the login
        // left 3 tokens, the check must leave 4.
        int tokens = tokens();
        // Ends the session but leaves the stored credentials, which checkAttendee below is
        // expected to log in with again.
        Sync.clearToken(Model.getAppSubtitle());
        assertFalse(AttendeeApi.getInstance().isLoggedIn());

        // the Loader's check of the attendee at the next start
        Boolean[] result = new Boolean[1];
        // The one-element array lets the lambda store the asynchronous result, and waitFor polls
        // until it is set.
        AttendeeApi.getInstance().checkAttendee(main, success -> result[0] = success);
        assertTrue(Attendees.waitFor(() -> result[0] != null));
        assertEquals(Boolean.TRUE, result[0]);
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        assertEquals(tokens + 1, tokens());
    }

    @Test
    public void nothingIsSyncedWhileLoggedOut() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        // Waits for database version 1 before querying the event table.
        assertTrue(Attendees.waitFor(() -> Database.getDbVersion() == 1));
        // Maps the backend's original serial to the local event serial used by the favourite.
        long serial = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-105'"));
        // Counted before the toggle, so exactly one more unsynced favourite is expected
        // afterwards.
        int unsent = FavoriteUtil.getUnsyncedSessions();
        new RankingFavorite(new Event(serial)).toggle(null, main, 0);

        Boolean[] result = new Boolean[1];
        FavoriteSyncApi.getInstance().sync(success -> result[0] = success);
        assertTrue(Attendees.waitFor(() -> result[0] != null));
        assertEquals(Boolean.FALSE, result[0]);
        // the favourite stays to be sent after a login
        assertEquals(unsent + 1, FavoriteUtil.getUnsyncedSessions());
    }

    @Test
    public void aFavouriteSyncWithNothingToSendBringsTheOtherDevicesFavourites() throws Exception {
        Attendees.open("/schedule");
        assertTrue(Attendees.waitFor(() -> Database.getDbVersion() == 1));
        long serial = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-103'"));

        // Ada's other device favourites the session
        String token = new JSONObject(post("v1/live/authenticate/", null,
                new JSONObject().put("user", "ada@demo26.invalid").put("pass", "ada-pass"))).getString("token");
        // Uses the token from a separate authentication, so the backend already holds this
        // favourite before the app logs in. The object_id is the local serial looked up above.
        post("v1/favorite/sync/", token, new JSONObject().put("favorites", new JSONObject().put("schedule_list",
                new JSONArray().put(new JSONObject().put("object_id", serial).put("timestamp", "2026-12-16T09:00:00Z").put("value", 1)))));

        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        // Confirms the favourite is not stored locally yet, so the later check proves it came
        // through the sync.
        assertFalse(EventFavorites.isFavorite(serial));
        Boolean[] result = new Boolean[1];
        FavoriteSyncApi.getInstance().sync(success -> result[0] = success);
        assertTrue(Attendees.waitFor(() -> result[0] != null));
        assertEquals(Boolean.TRUE, result[0]);
        // Waits again, because the favourite may be applied after the callback has reported
        // success.
        assertTrue("the other device's favourite did not arrive", Attendees.waitFor(() -> EventFavorites.isFavorite(serial)));
    }

    @Test
    public void aFeedbackSyncWithNothingToSendBringsTheOtherDevicesAnswers() throws Exception {
        Attendees.open("/schedule");
        assertTrue(Attendees.waitFor(() -> Database.getDbVersion() == 1));
        // Kept as text, since both the posted object_id and FeedbackAnswer take it as is.
        String serial = Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-104'");

        // Ada answers on her other device
        String token = new JSONObject(post("v1/live/authenticate/", null,
                new JSONObject().put("user", "ada@demo26.invalid").put("pass", "ada-pass"))).getString("token");
        // Question set 1 and question 2 here match the FeedbackAnswer read back at the end.
        post("v2/feedback/sync/", token, new JSONObject().put("feedback", new JSONArray().put(new JSONObject()
                .put("object_id", serial).put("type", "e").put("question_set_id", "1").put("question_id", "2")
                .put("timestamp", "2026-12-16T09:00:00Z").put("values", new JSONArray().put("Loved the demos")))));

        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        Boolean[] result = new Boolean[1];
        Product.getInstance().createFeedbackSyncApi().sync(success -> result[0] = success);
        assertTrue(Attendees.waitFor(() -> result[0] != null));
        assertEquals(Boolean.TRUE, result[0]);
        // The stored answer reads back as the JSON array text of the posted values.
        assertEquals("[\"Loved the demos\"]", new FeedbackAnswer(serial, "e", 1, 2).loadAnswer());
    }

    /**
     * Sends the JSON body and adds the Authorization-Token header only when a token is given,
     * which the authenticate call omits. It asserts HTTP 200 and returns the whole response body.
     */
    private static String post(String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization-Token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The "\\A" delimiter makes next() return the entire stream as a single token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
