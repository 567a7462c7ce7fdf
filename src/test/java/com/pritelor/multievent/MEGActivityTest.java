package com.pritelor.multievent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.pritelor.auth.LoginV2DialogTest;
import com.pritelor.core.HostDevice;
import com.pritelor.core.model.Product;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.library.feature.AppScreens;
import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.pritelor.virtualevents.EBVirtualEventsAttendeeApi;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.StartApp;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.FavoriteView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The multi-event guide (EventPickerRouteScope starts MEGActivity), which the first start opens and the drawer's
 * Event Guide row reopens: the cluster's events from the backend, searched; the event picked opens with its own data.
 */
@RunWith(AppTestRunner.class)
public class MEGActivityTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/MEGActivityTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theGuideListsTheClusterEventsAndFindsOneBySearch() throws Exception {
        // the first start: no event is chosen yet, the launcher opens the guide
        HostDevice.onWifiWithDiskSpace();
        Activity first = StartApp.Session.follow(Robolectric.buildActivity(Loader.class).setup().get());
        assertTrue(String.valueOf(first), first instanceof MEGActivity);
        MEGActivity activity = (MEGActivity) first;
        for (int i = 0; i < 300 && !Screens.text(activity).contains("Azimov Spring Meetup"); i++) {
            Screens.idle(100);
        }
        String list = Screens.text(activity);
        System.out.println("MEG LIST\n" + list);
        assertTrue(list, list.contains("Azimov Demo Summit"));
        assertTrue(list, list.contains("Azimov Build Day"));

        // the action bar's search, as the user types
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.getItem(0).getActionView();
        search.setQuery("spring", false);
        Screens.idle(2000);
        String found = Screens.text(activity);
        System.out.println("MEG SEARCH\n" + found);
        assertTrue(found, found.contains("Azimov Spring Meetup"));
        assertFalse(found, found.contains("Azimov Build Day"));

        // choosing it restarts the app on the event's link
        StartApp.Session.row(activity, "Azimov Spring Meetup").performClick();
        Screens.idle(1000);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Loader.class.getName(), started.getComponent().getClassName());
        assertEquals("/demo27/schedule", started.getData().getPath());
    }

    @Test
    public void aSearchThatFailsOfflineLeavesTheNextSearchWorking() throws Exception {
        HostDevice.onWifiWithDiskSpace();
        backend.close();
        MEGActivity activity = Robolectric.buildActivity(MEGActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.getItem(0).getActionView();
        // nothing fetched yet and the backend unreachable: this search fails
        search.setQuery("meetup", false);
        Screens.idle(2000);
        backend = BackendStandIn.start(8089, new File("target/MEGActivityTest/state.json"), false);
        search.setQuery("spring", false);
        for (int i = 0; i < 100 && !Screens.text(activity).contains("Azimov Spring Meetup"); i++) {
            Screens.idle(100);
        }
        assertTrue(Screens.text(activity), Screens.text(activity).contains("Azimov Spring Meetup"));
    }

    @Test
    public void aSecondEventOpensFromTheGuideWithItsOwnDatabase() throws Exception {
        signIn(secondEvent(), "ada@demo26.invalid");
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        // the proxy issued her token (the stand-in keeps it)
        assertEquals(1001, state().getJSONObject("sso").getInt(Sync.getExternalToken()));
    }

    @Test
    public void aSessionsRowRegistersForItAndCancelsTheRegistration() throws Exception {
        FragmentActivity main = secondEvent();
        // signed out, the proxy refuses the registration: the row stays unregistered
        FavoriteView keynote = registerControl(open(main, "/schedule"), "Opening Keynote");
        keynote.performClick();
        for (int i = 0; i < 100 && !"Not authorised".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Screens.idle(100);
        }
        assertEquals("Not authorised", ShadowToast.getTextOfLatestToast());
        assertEquals(0, keynote.getDataObject().getFavoriteCount());

        signIn(main, "ada@demo26.invalid");
        Activity schedule = open(main, "/schedule");
        keynote = registerControl(schedule, "Opening Keynote");
        FavoriteView offline = registerControl(schedule, "Building Offline-First Apps");
        tap(keynote, 1);
        tap(offline, 1);
        assertEquals("You are registered for this session.", ShadowToast.getTextOfLatestToast());
        tap(keynote, 0);
        assertEquals("Your registration was removed.", ShadowToast.getTextOfLatestToast());
        JSONObject registrations = state().getJSONObject("registrations").getJSONObject("1001");
        assertEquals("Cancelled", registrations.getJSONObject("s-101").getString("status"));
        assertEquals("Registered", registrations.getJSONObject("s-102").getString("status"));
    }

    @Test
    public void theAgendaListsTheUsersMeetingsAndPersonalTimes() throws Exception {
        FragmentActivity main = secondEvent();
        // signed out, My Agenda asks to sign in
        assertTrue(agenda(open(main, "/schedulev2"), "Sign in to see your agenda").contains("Sign in to see your agenda"));

        signIn(main, "ada@demo26.invalid");
        String[] items = {"Partnership chat", "Speaker briefing", "Rehearse the keynote demo", "Call the office"};
        // her meetings (v1/meetings) and her personal times (v1/personal_time) from the proxy; a meeting's
        // time reads from its start to its end (Partnership chat, 15:00 to 15:30 UTC)
        String agenda = agenda(open(main, "/schedulev2"), "Partnership chat", "Call the office", "3:00 – 3:30 PM");
        for (String item : items) {
            assertTrue(item + " in\n" + agenda, agenda.contains(item));
        }
        assertTrue(agenda, agenda.contains("3:00 – 3:30 PM"));

        // synced again, then reopened: the personal times stay beside the meetings
        long asked = requests("GET /v1/personal_time/demo27");
        AttendeeApi.getInstance().refresh(main, null);
        for (int i = 0; i < 100 && requests("GET /v1/personal_time/demo27") == asked; i++) {
            Screens.idle(100);
        }
        assertTrue(requests("GET /v1/personal_time/demo27") > asked);
        agenda = agenda(open(main, "/schedulev2"), items);
        for (String item : items) {
            assertTrue(item + " in\n" + agenda, agenda.contains(item));
        }
    }

    @Test
    public void theMenusSurveysListTheUsersWebSurveys() throws Exception {
        FragmentActivity main = secondEvent();
        // signed out, the proxy is not asked: no surveys
        String none = Screens.text(open(main, "/websurveys"));
        assertFalse(none, none.contains("Venue feedback"));

        signIn(main, "ada@demo26.invalid");
        String shown = shown(open(main, "/websurveys"), "Venue feedback", "Catering feedback");
        assertTrue(shown, shown.contains("Venue feedback"));
        assertTrue(shown, shown.contains("Catering feedback"));
    }

    @Test
    public void theSignInSyncsTheEventsSurveys() throws Exception {
        FragmentActivity main = secondEvent();
        signIn(main, "ada@demo26.invalid");
        // the surveys the sign-in synced under demo27's code (v1/surveys/sync): a session's survey shows its questions
        String shown = shown(open(main, "/surveys?obj_types=session&id=2"), "Was the session useful?", "What should we change?");
        assertTrue(shown, shown.contains("Was the session useful?"));
        assertTrue(shown, shown.contains("What should we change?"));
    }

    @Test
    public void anExhibitorsContactMeSendsTheRequest() throws Exception {
        FragmentActivity main = secondEvent();
        // signed out, Contact me asks to sign in first
        FragmentActivity page = (FragmentActivity) open(main, "/index/5");
        contactMe(page);
        Screens.idle(1000);
        DialogFragment login = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("login");
        assertNotNull("Contact me did not ask to sign in", login);
        login.dismiss();

        signIn(main, "ada@demo26.invalid");
        String[] exhibitors = {"/index/5", "/index/6"};
        for (int i = 0; i < exhibitors.length; i++) {
            contactMe(open(main, exhibitors[i]));
            Activity form = StartApp.Session.next(10);
            Activity screen = form != null ? form : main;
            Screens.idle(1000);
            ((EditText) screen.findViewById(com.pritelor.contactme.R.id.text_box)).setText("Please send the price list " + i);
            screen.findViewById(com.pritelor.contactme.R.id.submit_button).performClick();
            for (int w = 0; w < 100 && state().getJSONArray("contact_me").length() <= i; w++) {
                Screens.idle(100);
            }
        }
        JSONArray sent = state().getJSONArray("contact_me");
        assertEquals(sent.toString(), 2, sent.length());
        assertEquals("x-1", sent.getJSONObject(0).getString("object_id"));
        assertEquals("x-2", sent.getJSONObject(1).getString("object_id"));
        assertEquals("Please send the price list 1", sent.getJSONObject(1).getString("message"));
    }

    @Test
    @Config(qualifiers = "h1600dp") // a screen tall enough for the day's first sessions and the banner after them
    public void theTodayScreenShowsTheEventsPictureAndItsScheduleTheSponsorsBanners() throws Exception {
        FragmentActivity main = secondEvent();
        // Today's header shows demo27's picture (today/images under its code)
        Activity today = open(main, "/today");
        ImageView picture = today.findViewById(com.pritelor.library.feature.schedule.R.id.image);
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Screens.idle(100);
        }
        assertNotNull(AppScreens.dump(today), picture.getDrawable());
        // its schedule shows a sponsor's banner after the third session (sponsorships under its code)
        Activity schedule = open(main, "/schedulev2");
        String banner = "[image: Northwind Labs: offline-first databases]";
        for (int i = 0; i < 100 && !AppScreens.texts(schedule).contains(banner); i++) {
            Screens.text(schedule);
            Screens.idle(100);
        }
        assertTrue(AppScreens.dump(schedule), AppScreens.texts(schedule).contains(banner));
    }

    @Test
    public void theDrawersEventGuideSwitchesEventsEachWithItsOwnSchedule() throws Exception {
        HostDevice.onWifiWithDiskSpace();
        Activity main = StartApp.Session.start("Azimov Demo Summit");
        showsTheSchedule(main, "demo26", "Azimov Demo Summit");
        main = switchTo(main, "Azimov Spring Meetup");
        showsTheSchedule(main, "demo27", "Azimov Spring Meetup");
        main = switchTo(main, "Azimov Demo Summit");
        showsTheSchedule(main, "demo26", "Azimov Demo Summit");
    }

    @Test
    public void signedInTheEventGuideRowLogsOutAndOpensTheGuide() throws Exception {
        FragmentActivity main = secondEvent();
        signIn(main, "ada@demo26.invalid");
        // signed in, the row asks to log out first; once she does, the guide opens
        tapEventGuideRow(main);
        DialogFragment logout = null;
        for (int i = 0; i < 100 && logout == null; i++) {
            Screens.idle(100);
            logout = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("logout");
        }
        assertNotNull("the row did not ask to log out", logout);
        ((AlertDialog) logout.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(1000);
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        showsTheSchedule(pickInTheGuide("Azimov Demo Summit"), "demo26", "Azimov Demo Summit");
    }

    /** Taps the drawer's Event Guide row as the user does and picks the event in the guide: the event's screen. */
    private static Activity switchTo(Activity main, String event) throws Exception {
        tapEventGuideRow(main);
        return pickInTheGuide(event);
    }

    /** Opens the drawer and taps its Event Guide row, as the user does. */
    private static void tapEventGuideRow(Activity main) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Screens.idle(500);
        main.findViewById(R.id.r5).performClick();
    }

    /** The event's screen, once the guide has opened and the event is picked in it. */
    private static Activity pickInTheGuide(String event) throws Exception {
        Activity guide = StartApp.Session.next(30);
        assertTrue(String.valueOf(guide), guide instanceof MEGActivity);
        return StartApp.Session.pick(guide, event);
    }

    /** The event's schedule (its sessions, from its own database), with the event's name on the drawer's Event Guide row. */
    private static void showsTheSchedule(Activity main, String event, String name) throws Exception {
        Screens.idle(2000);
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("Opening Keynote") && shown.contains("Building Offline-First Apps"));
        assertEquals(event, Product.getInstance().getAppComponent(DatabaseComponent.class)
                .createScheduleDatabaseAccessUseCase().getCurrentDatabase().getName());
        assertEquals(name, ((TextView) main.findViewById(R.id.r5).findViewById(R.id.n4)).getText().toString());
    }

    /** The guide's second event (demo27) opened from the guide as the user does: its main screen, signed out. */
    private static FragmentActivity secondEvent() throws Exception {
        HostDevice.onWifiWithDiskSpace();
        Activity screen = StartApp.Session.start("Azimov Spring Meetup");
        System.out.println("SECOND EVENT " + screen + "\n" + Screens.text(screen));
        assertEquals("Azimov Spring Meetup", Settings.getString("SEMANTICS_app_title"));
        assertEquals("\"eventbase\"", Settings.getString("auth_source"));
        // an earlier test's user signs out
        if (AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().logout(true);
            for (int i = 0; i < 100 && (AttendeeApi.getInstance().isLoggedIn() || !Sync.getExternalToken().isEmpty()); i++) {
                Screens.idle(100);
            }
        }
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        return (FragmentActivity) screen;
    }

    /**
     * Signs in through the event's sign-in dialog (as Today's "Sign in" opens it), the proxy's (v1/auth/demo27),
     * as the given user: once with a wrong password, then with the user's own.
     */
    private static void signIn(FragmentActivity main, String email) throws Exception {
        assertTrue(AttendeeApi.getInstance() instanceof EBVirtualEventsAttendeeApi);
        AttendeeApi.getInstance().startLoginFlow(main, null);
        Screens.idle(1000);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("login");
        assertNotNull("the login dialog did not open", dialog);
        LoginV2DialogTest.submit(dialog, email, "not-her-password");
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        // the proxy's refusal (401), as the app shows a proxy's error (ProxyHttpMessageHandler)
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        LoginV2DialogTest.submit(dialog, email, email.substring(0, email.indexOf('@')) + "-pass");
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        // the sign-in's sync (registrations, meetings, personal times) has run
        Screens.idle(3000);
    }

    /** Opens the route as the menu does; the screen it shows (in a new main activity or in this one). */
    private static Activity open(FragmentActivity main, String route) throws Exception {
        ReplaceInfoUtil.openNav(new Nav(Uri.parse(route)));
        Activity shown = StartApp.Session.next(10);
        Screens.idle(2000);
        return shown != null ? shown : main;
    }

    /** My Agenda's text (its tab tapped once the schedule shows it), once it shows all the given texts (or after 10 s). */
    private static String agenda(Activity schedule, String... expected) throws Exception {
        View tab = StartApp.Session.find(schedule.getWindow().getDecorView(), "My Agenda");
        for (int i = 0; i < 100 && tab == null; i++) {
            Screens.idle(100);
            tab = StartApp.Session.find(schedule.getWindow().getDecorView(), "My Agenda");
        }
        while (tab != null && !(tab instanceof TabLayout.TabView)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        return shown(schedule, expected);
    }

    /** The screen's text, once it shows all the given texts (or after 10 s). */
    private static String shown(Activity screen, String... expected) throws Exception {
        String shown = "";
        for (int i = 0; i < 100 && !containsAll(shown, expected); i++) {
            Screens.idle(100);
            shown = Screens.text(screen);
        }
        return shown;
    }

    private static boolean containsAll(String shown, String... expected) {
        for (String text : expected) {
            if (!shown.contains(text)) {
                return false;
            }
        }
        return true;
    }

    /** How many of the stand-in's logged requests begin so. */
    private static long requests(String request) throws Exception {
        return Files.readAllLines(new File("target/MEGActivityTest/backend.log").toPath(), StandardCharsets.UTF_8)
            .stream().filter(line -> line.contains("\"" + request)).count();
    }

    /** The register control on the session's row. */
    private static FavoriteView registerControl(Activity schedule, String session) {
        View row = StartApp.Session.find(schedule.getWindow().getDecorView(), session);
        while (!(row.getParent() instanceof AbsListView) && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        FavoriteView control = control(row);
        assertNotNull(session + " has no register control", control);
        return control;
    }

    /** Taps the control and waits for the registration the proxy answers (the row's favorite count). */
    private static void tap(FavoriteView control, int expected) throws Exception {
        control.performClick();
        for (int i = 0; i < 100 && control.getDataObject().getFavoriteCount() != expected; i++) {
            Screens.idle(100);
        }
        assertEquals(expected, control.getDataObject().getFavoriteCount());
    }

    /** Taps the exhibitor page's Contact me button. */
    private static void contactMe(Activity exhibitor) {
        View view = exhibitor.findViewById(com.pritelor.contactme.R.id.button_text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertNotNull("no Contact me on the page", view);
        view.performClick();
    }

    private static JSONObject state() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File("target/MEGActivityTest/state.json").toPath()), StandardCharsets.UTF_8));
    }

    private static FavoriteView control(View view) {
        if (view instanceof FavoriteView) {
            return (FavoriteView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FavoriteView found = control(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
