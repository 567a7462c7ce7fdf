/*
 * Checks Nav's route rules one by one. Each test builds a Nav from a route string, a tabs JSON or
 * a model object, then compares the path, fragment class and params that Nav exposes. Several
 * tests feed toAndroidUri back into the Nav constructor, the hand-over the main activity relies
 * on. The two tests that touch sessions or favourites first reset and reopen the model, user data
 * and event database through openEventDatabase, because Nav's data object and the favourite
 * dispatch read them.
 */
package com.selbero.azimov.pojo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.pritelor.library.feature.AppScreens;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.EventList_Activity_Fragment;
import com.selbero.azimov.fragments.GenericTabs_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.Interstitial_Video_Fragment;
import com.selbero.azimov.fragments.Schedule_Pager_Fragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules by which a route uri (a link, a menu entry, a tapped item) becomes the Nav that opens
 * a screen, and by which a Nav is handed on as the Android uri the main activity reads back.
 */
@RunWith(AppTestRunner.class)
public class NavRoutesTest {

    @Test
    public void aRouteUriGivesItsScreenSerialAndParams() {
        // The android_url value is percent-encoded, so it decodes to a plain URL, and %26 in
        // nav_title decodes to & in the title.
        Nav nav = new Nav(Uri.parse("/events_az/12?android_url=http%3A%2F%2F127.0.0.1%3A8089%2Fa"
                + "&nav_title=Q%26A+day&type=e,v"));

        assertEquals("/events", nav.getPath()); // alias
        assertEquals(EventList_Activity_Fragment.class.getName(), nav.getClassName());
        // The path segment after the route, 12, becomes the wildcard serial while the path itself
        // is mapped to its alias.
        assertEquals("12", nav.getWildcardSerial());
        assertEquals("http://127.0.0.1:8089/a", nav.getTargetUrl()); // android_ dropped, url -> target_url
        assertEquals("Q&A day", nav.getTitle()); // nav_title -> title, decoded
        assertArrayEquals(new String[] { "e", "v" }, nav.getObjTypes()); // type -> obj_types
    }

    @Test
    public void aNavComesBackUnchangedFromItsAndroidUri() {
        // The title mixes encoded &, =, + and ? with raw + signs; the raw ones decode to spaces
        // while %2B stays a plus, giving "Q&A=1 + more?" after the round trip.
        Nav nav = new Nav(Uri.parse("/custom/events/12?title=Q%26A%3D1+%2B+more%3F&search_query=a%2Cb"));

        // toAndroidUri puts the app's own scheme in front of the same path, and the Nav
        // constructor reads that uri back.
        Uri uri = nav.toAndroidUri();
        assertEquals(Nav.getAppScheme(), uri.getScheme());
        assertEquals("/custom/events/12", uri.getPath());

        Nav back = new Nav(uri);
        assertEquals(nav, back);
        assertEquals("Q&A=1 + more?", back.getTitle());
        assertEquals("a,b", back.getSearchQuery());
        assertEquals(EventList_Activity_Fragment.class.getName(), back.getClassName());
    }

    @Test
    public void aTabsParamOpensTheTabsScreen() throws Exception {
        JSONArray tabs = new JSONArray("[{\"title\":\"Day 1\",\"nav\":\"/schedule?tab=1\"},"
                + "{\"title\":\"Day 2\",\"nav\":\"/schedule?tab=2\"}]");
        // Uri.encode keeps the JSON's quotes and commas, and the nested ? and =, inside the single
        // tabs value.
        Nav nav = new Nav(Uri.parse("/schedule?tabs=" + Uri.encode(tabs.toString())));

        assertEquals("/tabs", nav.getPath());
        assertEquals(GenericTabs_Fragment.class.getName(), nav.getClassName());
        assertTrue(nav.isDontTrackScreen());
        assertEquals(tabs.toString(), nav.getTabs().toString());
        // and it survives the hand-over to the main activity
        assertEquals(tabs.toString(), new Nav(nav.toAndroidUri()).getTabs().toString());
    }

    @Test
    public void theEventTypesRouteAndALegacyPinLinkOpenTheirScreens() {
        assertEquals(IndexList_Fragment.class.getName(), new Nav(Uri.parse("/event_types")).getClassName());
        // A pin link whose data sits in one underscore-joined segment maps to the share-pin path;
        // only that path is checked.
        assertEquals("/share_pin", new Nav(Uri.parse("/pin/45.5_-73.6_Hi")).getPath());
    }

    @Test
    public void anInterstitialShowsFirstAndThenRedirectsToItsRoute() {
        String video = "http://127.0.0.1:8089/videos/a.mp4";
        // Encoding keeps the video URL's : and / inside the interstitial_fg_url param.
        Nav nav = new Nav(Uri.parse("/schedule?interstitial_fg_url=" + Uri.encode(video)));

        assertEquals("/interstitial_video", nav.getPath());
        assertEquals(Interstitial_Video_Fragment.class.getName(), nav.getClassName());
        assertEquals(video, nav.getInterstitialFgUrl());
        assertTrue(nav.isHideActionBar());

        // what Interstitial_Fragment opens once it is done: the schedule, without the interstitial again
        Nav after = new Nav(nav.getRedirect());
        // The redirect is the schedule route without the interstitial param, so its interstitial
        // url is the empty string rather than null, and the action bar shows again.
        assertEquals("/schedule", after.getPath());
        assertEquals(Schedule_Pager_Fragment.class.getName(), after.getClassName());
        assertEquals("", after.getInterstitialFgUrl());
        assertFalse(after.isHideActionBar());
    }

    @Test
    public void aTappedSessionsNavOpensThatSession() throws Exception {
        openEventDatabase();
        // Built from an Event object instead of a uri; serial 5 is a session of the event database
        // opened just above.
        Nav nav = new Nav(new Event(5));

        Nav opened = new Nav(nav.toAndroidUri()); // as the main activity reads it
        assertEquals("/event", opened.getPath());
        assertNotNull(opened.getClassName());
        assertEquals(Nav.getClassNameForPath("/event"), opened.getClassName());
        // getDataObject reads the event database for the serial in the route, so it needs
        // openEventDatabase first.
        DataObject shown = opened.getDataObject();
        assertTrue("shows " + shown, shown instanceof Event);
        assertEquals(5, shown.getSerial());
        assertEquals("SQLite in Production", shown.name());
    }

    @Test
    public void aFavoriteLinkAddsItsSessionAndNeverTakesItOff() throws Exception {
        openEventDatabase();
        // The precondition makes sure that the later assertTrue proves the link, not earlier
        // state, added the favourite.
        assertFalse(EventFavorites.isFavorite(5));

        ReplaceInfoUtil.dispatchNav(new Nav(Uri.parse("/favorite/5?type=event")), false);
        assertTrue(EventFavorites.isFavorite(5));

        // the same link again (a second push) leaves it on the agenda
        ReplaceInfoUtil.dispatchNav(new Nav(Uri.parse("/favorite/5?type=event")), false);
        // A repeated favourite link is not a toggle: session 5 stays a favourite.
        assertTrue(EventFavorites.isFavorite(5));
    }

    private static void openEventDatabase() throws Exception {
        // Reset comes first, so the model is initialised anew for this test's application before
        // user data and the event database are loaded on top of it.
        Model.reset();
        Model.init(RuntimeEnvironment.getApplication());
        UserData.load();
        AppScreens.openEventDatabase();
    }
}
