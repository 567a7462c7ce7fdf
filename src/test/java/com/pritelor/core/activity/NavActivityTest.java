/*
 * Starts NavActivity on the terms-of-use route taken from the Tos screen component. It then checks
 * that the fragment container ends up holding a TosFragment. A bare Activity stands in for the
 * launcher: the intent that NavActivityIntent starts is read back from its shadow and used to
 * build the NavActivity.
 */
package com.pritelor.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pritelor.core.HostDevice;
import com.pritelor.core.model.Product;
import com.pritelor.screen.tos.TosComponent;
import com.pritelor.screen.tos.TosFragment;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The Loader opens the terms of use as a Nav uri in NavActivity: the screen of that route is shown. */
@RunWith(AppTestRunner.class)
public class NavActivityTest {

    @Test
    public void aNavUriOpensItsScreen() {
        // Sets up wifi, disk space and a GPU on the host before the app starts.
        HostDevice.onWifiWithDiskSpace();
        Uri uri = Uri.parse(Product.getInstance().getScreenComponent(TosComponent.class).getPath());
        Activity loader = Robolectric.buildActivity(Activity.class).setup().get();
        new NavActivityIntent.Builder().setShowToolBar(true).build().start(loader, uri);

        Intent started = Shadows.shadowOf(loader).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), started.getComponent().getClassName());
        NavActivity activity = Robolectric.buildActivity(NavActivity.class, started).setup().get();
        // The fragment can be added after setup returns; polls up to 50 times, idling the main
        // looper and sleeping 20 ms each time, about one second.
        for (int i = 0; i < 50 && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof TosFragment);
    }
}
