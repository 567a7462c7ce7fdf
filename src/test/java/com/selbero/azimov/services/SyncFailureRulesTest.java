/*
 * Covers two failure rules using servers the test controls itself. The first test starts
 * BackendStandIn only for sign-in, closes it and favourites a session while nothing listens on
 * port 8089. It expects that sync to fail and leave one more unsynced session, then restarts the
 * backend on the same state file and expects the next sync to send the change. The second test
 * signs in, then points an OkHttp client built with the app's access-token and refresh-token
 * interceptors at a local HttpServer. That server answers 503 on the authenticate path and 401
 * everywhere else, and the test checks that the account survives the failed refresh.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.http.okhttp.AccessTokenInterceptor;
import com.pritelor.core.http.okhttp.RefreshTokenInterceptor;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.FavoriteUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A sync the backend can't be reached for reports failure and keeps the change, which the next sync sends; a token refresh the backend answers with a server error keeps the attendee signed in. */
@RunWith(AppTestRunner.class)
public class SyncFailureRulesTest {
    /**
     * Both tests share this file. The restart in the first test passes false, so what the backend
     * kept before closing is still there when it comes back.
     */
    private static final File STATE = new File("target/SyncFailureRulesTest/state.json");

    @Test
    public void aFavouriteNotSentWhileTheBackendIsDownIsSentLater() throws Exception {
        // Each test starts and closes its own backend because the first one needs it down midway.
        // The finally block frees the port even if sign-in fails.
        BackendStandIn backend = BackendStandIn.start(8089, STATE, true);
        FragmentActivity main;
        long serial;
        try {
            main = Attendees.open("/schedule");
            assertTrue(Attendees.waitFor(() -> Database.getDbVersion() == 1));
            assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
            // The serial is read while the backend is up and reused after it is closed.
            serial = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-106'"));
        } finally {
            backend.close();
        }
        // Closing may return before the port stops accepting connections. Without this wait, the
        // next sync could still reach the old server and fail to fail.
        awaitPortFree();

        // Counts unsynced sessions before the toggle, so the check below expects exactly one more,
        // whatever earlier steps left behind.
        int unsent = FavoriteUtil.getUnsyncedSessions();
        new RankingFavorite(new Event(serial)).toggle(null, main, 0);
        // With nothing listening, the request cannot connect and the sync reports FALSE while
        // keeping the change.
        assertEquals(Boolean.FALSE, sync());
        assertEquals(unsent + 1, FavoriteUtil.getUnsyncedSessions());

        // the backend is back, with what it kept (Ada's session)
        backend = BackendStandIn.start(8089, STATE, false);
        try {
            // The retried sync sends the change kept from the failed attempt, and zero unsynced
            // sessions afterwards shows it was marked as sent.
            assertEquals(Boolean.TRUE, sync());
            assertEquals(0, FavoriteUtil.getUnsyncedSessions());
            // A value of 1 under the session's serial shows the backend now holds the favourite
            // made while it was down.
            assertEquals(1, new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8))
                    .getJSONObject("favorites").getJSONObject("1001").getJSONObject("schedule_list")
                    .getJSONObject(String.valueOf(serial)).getInt("value"));
        } finally {
            backend.close();
        }
    }

    @Test
    public void aRefreshTheBackendFailsWithAServerErrorKeepsTheAttendeeSignedIn() throws Exception {
        // Try-with-resources closes the backend right after sign-in, leaving only the stored
        // account and tokens.
        try (BackendStandIn backend = BackendStandIn.start(8089, STATE, true)) {
            Attendees.open("/schedule");
            assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        }
        // a backend that refuses the token and answers its refresh with a server error
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths under /v1/live/authenticate get 503 and every other path gets 401. The length -1
        // sends no body, and each exchange is closed after its headers.
        down.createContext("/", ex -> { ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/v1/live/authenticate") ? 503 : 401, -1); ex.close(); });
        down.start();
        String base = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        UserManager users = Product.getInstance().getAppComponent(UserManager.class);
        // The refresh-token interceptor is given the failing server as its base, so any refresh it
        // attempts goes there.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AccessTokenInterceptor(users))
                .addInterceptor(new RefreshTokenInterceptor(users, Product.getInstance().getAppComponent(AppInfoProvider.class),
                        new AccessTokenInterceptor(users), base, new SaveProfileCompat(), c -> false)).build();
        // The favourite sync path alone would get 401. The 503 returned here shows the
        // refresh-token interceptor tried the authenticate path and handed back that server error.
        try (Response response = client.newCall(new Request.Builder().url(base + "v1/favorite/sync/").build()).execute()) {
            assertEquals(503, response.code());
        } finally {
            // Stops the server with no delay, even if the assertion failed.
            down.stop(0);
        }
        // The account is still present after the failed refresh, so a server error on refresh does
        // not sign the attendee out.
        assertNotNull(UserManagerExtKt.getCurrentEventBaseAccount(users));
    }

    /** Waits until nothing listens on the stand-in's port any more. */
    private static void awaitPortFree() throws Exception {
        // Probes up to 100 times with 100 ms pauses, about ten seconds in all. A refused
        // connection means the port is free; after the last try it returns without failing.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", 8089)) {
                Thread.sleep(100);
            } catch (IOException refused) {
                return;
            }
        }
    }

    /**
     * Runs one favourite sync and waits for its callback. The result stays null until then, and
     * waitFor's result is asserted, so a sync that never answers fails here instead of returning
     * null.
     */
    private static Boolean sync() throws Exception {
        Boolean[] result = new Boolean[1];
        FavoriteSyncApi.getInstance().sync(success -> result[0] = success);
        assertTrue(Attendees.waitFor(() -> result[0] != null));
        return result[0];
    }
}
