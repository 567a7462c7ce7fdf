package com.selbero.azimov.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.services.Attendees;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.SqliteDB;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The event database: the Loader opens the bundled asset (version 0), then the main activity's
 * DBDownloadControllerImpl fetches the backend's version and the app reads its data from it.
 */
@RunWith(AppTestRunner.class)
public class DatabaseDownloadTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // One backend serves the whole class and keeps its state in a file under target;
        // `stopBackend` closes it once every test has run.
        backend = BackendStandIn.start(8089, new File("target/DatabaseDownloadTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theMainScreenDownloadsTheBackendsDatabaseAndOpensIt() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        assertEquals(DualPanelActivity.class, main.getClass());
        // Polls for up to 300 rounds of `idle(100)`, leaving as soon as the version reads 1; a
        // slow download fails the next assertion instead of hanging the test.
        for (int i = 0; i < 300 && Database.getDbVersion() != 1; i++) {
            Screens.idle(100);
        }
        assertEquals("the backend's database version was not taken", 1, Database.getDbVersion());
        SqliteDB db = Database.getSqliteDb();
        assertNotNull(db);
        // `rawString` returns the single value of the query, so a missing row or a different name
        // fails here.
        assertEquals("Opening Keynote", db.rawString("SELECT name FROM event WHERE original_serial = 's-101'"));
    }
}
