/*
 * Calls the app's schedule-database and favourite-sync services directly against a backend process
 * started once for the class in a temporary directory, and checks the answers. Each suspend call
 * runs to completion through await, which wraps it in runBlocking. Downloaded databases are
 * written by save into the same directory and opened read-only so their tables can be queried. The
 * favourite test first downloads the database to pick a real session, then logs in and syncs
 * twice, the second time with an empty list, to read back what the first stored.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritelor.core.http.okhttp.EbOkHttp;
import com.pritelor.database.data.DatabaseManager;
import com.pritelor.database.schedule.ScheduleDatabaseService;
import com.pritelor.library.feature.AppScreens;
import com.pritelor.proxy.auth.AuthService;
import com.pritelor.proxy.auth.ProxyAuthService;
import com.pritelor.proxy.favs.ProxyFavoriteSyncService;
import com.pritelor.proxy.favs.data.ProxyFavsItem;
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse;
import com.selbero.azimov.message.EbApiEndpoint;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import okio.BufferedSink;
import okio.Okio;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The app's own service classes reach the backend stand-in and get answers built from
 * the event data. The stand-in runs on 127.0.0.1:8089, where the app's hosts point.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BackendRoundTripTest {
    private static BackendStandIn backend;
    /**
     * Holds the backend's state file and every downloaded database; it is set before any test
     * runs.
     */
    private static File dir;

    @BeforeClass
    public static void startStandIn() throws Exception {
        dir = Files.createTempDirectory("azimov-round-trip").toFile();
        // Fixed port 8089 because the app's hosts point there; true drops any earlier state.
        backend = BackendStandIn.start(8089, new File(dir, "state.json"), true);
    }

    @AfterClass
    public static void stopStandIn() {
        backend.close();
    }

    @Test
    public void theScheduleDatabaseUpdateIsAnsweredFromTheEventData() throws Exception {
        String event = eventCode();
        ScheduleDatabaseService service = scheduleService();

        // no database yet: the stand-in sends its event database
        DatabaseManager.Update.FullDatabase full = (DatabaseManager.Update.FullDatabase) await(c -> service.update(event, null, c));
        try (SQLiteDatabase db = save(full)) {
            // The info row with serial 1 must name the event code and carry, as text, the same
            // version the update reported.
            try (Cursor info = db.rawQuery("SELECT name, db_version FROM info WHERE serial = 1", null)) {
                assertTrue(info.moveToFirst());
                assertEquals(event, info.getString(0));
                assertEquals(info.getString(1), full.getNewVersion().toString());
            }
        }
        // with that version there is nothing new
        assertNull(await(c -> service.update(event, full.getNewVersion(), c)));
    }

    @Test
    public void aFavouriteSyncReachesTheStandInAndIsKept() throws Exception {
        String session;
        // The database and the cursor both close when the block ends; only the first event's
        // original serial is kept.
        try (SQLiteDatabase db = save((DatabaseManager.Update.FullDatabase) await(c -> scheduleService().update(eventCode(), null, c)));
             Cursor row = db.rawQuery("SELECT original_serial FROM event ORDER BY serial LIMIT 1", null)) {
            assertTrue(row.moveToFirst());
            session = row.getString(0);
        }

        AuthService.LoginResponse login = await(c -> new ProxyAuthService().login("ada@demo26.invalid", "ada-pass", c));
        assertTrue(login.getSuccess());

        // a session favourite, as ProxyFavoriteSyncApi sends it (original serial, type "e")
        ProxyFavoriteSyncService favs = new ProxyFavoriteSyncService();
        // The value "1" set here is what the read-back below must return.
        ProxyFavsItem item = new ProxyFavsItem(session, "2026-12-16T09:00:00Z", "e", "e", "1", null);
        await(c -> favs.syncFavorites(login.getUserId(), login.getUserToken(), Collections.singletonList(item), c));

        // a second request that sends nothing gets it back
        ProxyFavsResponse again = await(c -> favs.syncFavorites(login.getUserId(), login.getUserToken(), Collections.emptyList(), c));
        assertNull(again.getErrorCode());
        // Finds the favourite by object id; when it is absent, the failure message lists every
        // returned favourite.
        ProxyFavsItem kept = again.getFavsList().stream().filter(f -> session.equals(f.getObjectId())).findFirst().orElse(null);
        assertNotNull("the favourite was not kept: " + again.getFavsList(), kept);
        assertEquals("1", kept.getValue());
    }

    private static String eventCode() {
        return AppScreens.chooseEvent();
    }

    /** As DatabaseComponent makes it: the app's host (EbApiEndpoint, R.string.API_url_prefix_secure), https forced. */
    private static ScheduleDatabaseService scheduleService() {
        return new ScheduleDatabaseService(EbApiEndpoint.getBaseUrl(), new EbOkHttp.Builder().withForceHttps().build());
    }

    /** Writes a downloaded database to a file and opens it. */
    private static SQLiteDatabase save(DatabaseManager.Update.FullDatabase full) throws Exception {
        // createTempFile gives each download its own file in the shared directory, so the two
        // tests never write to the same file.
        File file = File.createTempFile("schedule", ".sqlite", dir);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(full.getSource());
        }
        // Opened read-only; the caller must close it, which both tests do with try-with-resources.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /** Runs one of the services' suspend functions to its result. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        // A Kotlin suspend function takes its Continuation as the last argument, so the lambda
        // passes runBlocking's continuation to the service call. runBlocking blocks this thread
        // until the call completes and returns its result, cast to T without a check.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke((Continuation<? super T>) c));
    }
}
