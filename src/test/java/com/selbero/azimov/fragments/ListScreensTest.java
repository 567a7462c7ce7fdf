package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.Screens.shows;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Part B's list screens, each opened through its Nav route as the app opens it. */
@RunWith(AppTestRunner.class)
public class ListScreensTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/ListScreensTest/state.json"), true);
    }

    @After
    public void leaveTheScreen() {
        Screens.close();
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theScheduleListsTheDaysSessions() throws Exception {
        shows("/schedule", Schedule_Pager_Fragment.class, "Opening Keynote", "Building Offline-First Apps");
    }

    @Test
    public void theAgendaListsEverySession() throws Exception {
        shows("/events", EventList_Activity_Fragment.class, "Accessible Interfaces", "Building Offline-First Apps", "Dec 17, 2026 1:30 PM");
    }

    @Test
    public void theSessionCategoriesAreListed() throws Exception {
        shows("/event_categories", EventCategoryList_Fragment.class, "Keynotes", "Engineering", "Design");
    }

    @Test
    public void theExhibitorListShowsTheExhibitors() throws Exception {
        shows("/indexes?category=2", IndexList_Fragment.class, "Northwind Labs", "Kestrel Studio");
    }

    @Test
    public void theMenusSpeakersAndExhibitorsListThem() throws Exception {
        shows(menuLink("Speakers"), IndexList_Fragment.class, "Ada Varga", "Bruno Okafor");
        Screens.close();
        shows(menuLink("Exhibitors"), IndexList_Fragment.class, "Northwind Labs", "Kestrel Studio");
    }

    /** The route of the drawer's row with that title, as the event data gives it. */
    private static String menuLink(String title) throws Exception {
        Screens.open("/schedule");
        try (android.database.Cursor row = com.selbero.azimov.model.Database.getSqliteDb().rawQueryArgs(
                "SELECT link_url FROM navigation WHERE title = ?", new String[]{title})) {
            row.moveToFirst();
            return row.getString(0);
        } finally {
            Screens.close();
        }
    }

    @Test
    public void theExhibitorCategoriesAreListed() throws Exception {
        shows("/index_categories", IndexCategoryList_Fragment.class, "Speakers", "Exhibitors");
    }

    @Test
    public void theVenueListShowsTheRooms() throws Exception {
        shows("/venues", VenueList_Fragment.class, "Main Hall", "Room A");
    }

    @Test
    public void theVenueCategoriesAreListed() throws Exception {
        shows("/venue_categories", VenueCategoryList_Fragment.class, "Rooms", "Halls");
    }

    @Test
    public void theFavouritesOpen() throws Exception {
        shows("/favorites", Favorites_Activity_Fragment.class, "Schedule", "Speaker", "Venue");
    }

    @Test
    public void theFavouritesAndNotesNameTheirActionsInWords() throws Exception {
        shows("/favorites", Favorites_Activity_Fragment.class, "Sync with web");
        Screens.close();
        shows("/notes", Notes_Fragment.class, "Export notes");
    }

    @Test
    public void theNotesOpen() throws Exception {
        shows("/notes", Notes_Fragment.class);
    }

    @Test
    public void theSearchFindsSessions() throws Exception {
        shows("/search?search_query=Keynote", Fragment.class, "Opening Keynote");
    }

    @Test
    public void theTagsAreListed() throws Exception {
        shows("/tags_list", TagList_Fragment.class);
    }


    @Test
    public void theSearchResultsListTheMatchingSessions() throws Exception {
        shows("/search_results?search_query=Keynote", Fragment.class, "Opening Keynote");
    }
}
