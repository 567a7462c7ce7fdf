package com.pritelor.screen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment;
import com.selbero.azimov.fragments.Screens;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The map screen (/map, DefaultMapComponent's path). */
@RunWith(AppTestRunner.class)
public class MapScreenTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/MapScreenTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theMapScreenListsTheVenues() throws Exception {
        FragmentActivity activity = Screens.open("/map");
        String text = Screens.text(activity);
        System.out.println("MAP " + Screens.screen(activity) + "\n" + text);
        assertTrue(String.valueOf(Screens.screen(activity)), Screens.screen(activity) instanceof Places_GMap_Activity_Fragment);
        // Google Maps draws nothing here (no Play services): the venues are reached through the
        // screen's venue list button in the action bar, as the user taps it.
        Toolbar bar = toolbar(activity.getWindow().getDecorView());
        assertTrue(text, bar != null && bar.getMenu().findItem(R.id.menu_venue_list) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_venue_list, 0);
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Screens.idle(100);
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (started != null) {
            // the route opens in a new main activity
            activity = (FragmentActivity) Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            Screens.idle(3000);
        }
        String list = Screens.text(activity);
        System.out.println("VENUES " + Screens.screen(activity) + "\n" + list);
        assertTrue(list, list.contains("Halls") && list.contains("Rooms"));
    }

    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
