package com.pritelor.library.feature.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.services.Attendees;
import com.selbero.azimov.services.FavoriteSyncApi;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The recommendations screen (the menu's /recommendations?obj_types=e, RecommendationsModule) lists what the backend recommends. */
@RunWith(AppTestRunner.class)
public class RecommendationsScreenTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/RecommendationsScreenTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void sessionsOfAFavouritesTopicAreRecommended() throws Exception {
        FragmentActivity schedule = Attendees.open("/recommendations?obj_types=e");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        // The session's local serial is looked up by its source serial; Long.parseLong throws
        // NumberFormatException if the query text is not a number.
        long serial = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-102'"));
        new RankingFavorite(new Event(serial)).toggle(null, schedule, 0);
        // A one-element array lets the later callback hand back its result; the wait ends as soon
        // as it is set.
        Boolean[] synced = new Boolean[1];
        FavoriteSyncApi.getInstance().sync(success -> synced[0] = success);
        assertTrue(Attendees.waitFor(() -> synced[0] != null));

        // Opened again after the sync, so this screen loads after the favourite has been pushed.
        FragmentActivity main = Attendees.open("/recommendations?obj_types=e");
        Fragment screen = Screens.screen(main);
        View root = screen.getView();
        // Waits for the recommended session before reading the rest; on timeout the message names
        // the fragment and describes its view tree.
        assertTrue(screen + ": " + com.pritelor.library.feature.surveys.SurveySubmitTest.describe(root), Attendees.waitFor(() -> Screens.text(root).contains("SQLite in Production")));
        String shown = Screens.text(root);
        assertTrue(shown, shown.contains("Because you chose sessions in Engineering"));
        assertTrue(shown, !shown.contains("Building Offline-First Apps"));
    }
}
