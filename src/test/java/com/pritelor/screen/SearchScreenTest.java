/*
 * Opens a search-results route for a session query, against a backend process started once for the
 * class. It checks that the listed text holds the matching sessions and leaves out others, and
 * that applying a new query replaces the list.
 */
package com.pritelor.screen;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.screen.search.results.EventSearchResults_Fragment;
import com.pritelor.screen.search.results.SearchResultsFragment;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The search screen (/search) and its results tabs. */
@RunWith(AppTestRunner.class)
public class SearchScreenTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/SearchScreenTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theSessionResultsOfAQueryAreListed() throws Exception {
        // a search link (/search_results, SearchResultsFragmentCreator): the session results of "keynote"
        FragmentActivity activity = Screens.open("/search_results?search_type=e&search_query=keynote");
        assertTrue(String.valueOf(Screens.screen(activity)), Screens.screen(activity) instanceof EventSearchResults_Fragment);
        // Results load asynchronously, so a fixed idle gives them time before the screen text is
        // read.
        Screens.idle(2000);
        String text = Screens.text(activity);
        System.out.println("SEARCH\n" + text);
        assertTrue(text, text.contains("Opening Keynote"));
        assertTrue(text, text.contains("Day Two Keynote"));
        // The negative check shows that the list is filtered by the query rather than listing
        // every session.
        assertTrue(text, !text.contains("Design Systems at Scale"));

        // a new query typed into the search replaces the results
        ((SearchResultsFragment) Screens.screen(activity)).applySearchText("sqlite");
        Screens.idle(2000);
        text = Screens.text(activity);
        assertTrue(text, text.contains("SQLite in Production"));
        // The old query's result must be gone, so the new results replace the list rather than
        // adding to it.
        assertTrue(text, !text.contains("Opening Keynote"));
    }
}
