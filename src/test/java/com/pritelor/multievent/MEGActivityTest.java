package com.pritelor.multievent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.auth.LoginV2DialogTest;
import com.pritelor.core.HostDevice;
import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.pritelor.virtualevents.EBVirtualEventsAttendeeApi;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.StartApp;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.services.AttendeeApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;

/** The multi-event guide (EventPickerRouteScope starts MEGActivity): the cluster's events from the backend, searched. */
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
        MEGActivity activity = Robolectric.buildActivity(MEGActivity.class).setup().get();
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
        View row = find(activity.getWindow().getDecorView(), "Azimov Spring Meetup");
        while (row != null && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Screens.idle(1000);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Loader.class.getName(), started.getComponent().getClassName());
        assertEquals("/demo27/schedule", started.getData().getPath());
    }

    @Test
    public void aSecondEventOpensFromTheGuideWithItsOwnDatabase() throws Exception {
        HostDevice.onWifiWithDiskSpace();
        Loader.startupComplete = false;
        MEGActivity guide = Robolectric.buildActivity(MEGActivity.class).setup().get();
        for (int i = 0; i < 300 && find(guide.getWindow().getDecorView(), "Azimov Spring Meetup") == null; i++) {
            Screens.idle(100);
        }
        View row = find(guide.getWindow().getDecorView(), "Azimov Spring Meetup");
        while (row != null && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Screens.idle(1000);
        Intent link = Shadows.shadowOf(guide).getNextStartedActivity();

        Activity screen = StartApp.Session.follow(Robolectric.buildActivity(Loader.class, link).setup().get());
        String text = Screens.text(screen);
        System.out.println("SECOND EVENT " + screen + "\n" + text);
        assertEquals("Azimov Spring Meetup", Settings.getString("SEMANTICS_app_title"));
        assertEquals("\"eventbase\"", Settings.getString("auth_source"));

        // its sign-in is the proxy's: the sign-in dialog (as Today's "Sign in" opens it) signs in at v1/auth/demo27
        assertTrue(AttendeeApi.getInstance() instanceof EBVirtualEventsAttendeeApi);
        FragmentActivity main = (FragmentActivity) screen;
        AttendeeApi.getInstance().startLoginFlow(main, null);
        Screens.idle(1000);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("login");
        assertNotNull("the login dialog did not open", dialog);
        LoginV2DialogTest.submit(dialog, "ada@demo26.invalid", "not-her-password");
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        DialogFragment refused = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("alert");
        if (refused != null) {
            refused.dismiss();
        }
        LoginV2DialogTest.submit(dialog, "ada@demo26.invalid", "ada-pass");
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        // the proxy issued its token (the stand-in keeps it)
        String state = new String(Files.readAllBytes(new File("target/MEGActivityTest/state.json").toPath()), StandardCharsets.UTF_8);
        assertEquals(state, 1, new JSONObject(state).getJSONObject("sso").length());
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
