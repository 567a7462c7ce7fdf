/*
 * Checks the terms-of-service screen two ways, against a backend process started once for the
 * class. Opened directly, pressing agree must set a global preference. Reached from the about
 * screen through its Terms of service row, it must load the bundled terms page into its WebView.
 * Both tests first make the custom-tabs service action unbindable.
 */
package com.pritelor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.HostDevice;
import com.pritelor.screen.tos.TosFragment;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.StartApp;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The terms-of-service screen (TosComponent's path): agreeing is kept. */
@RunWith(AppTestRunner.class)
public class TosScreenTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/TosScreenTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void agreeingToTheTermsIsKept() throws Exception {
        // the device has no custom-tabs browser to warm up
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        FragmentActivity activity = Screens.open("/terms_of_service");
        System.out.println("TOS " + Screens.screen(activity) + "\n" + Screens.text(activity));
        assertTrue(String.valueOf(Screens.screen(activity)), Screens.screen(activity) instanceof TosFragment);
        // Clicks the agree button by id, then idles so posted work can finish before the
        // preference is read.
        activity.findViewById(R.id.tosButtonAgree).performClick();
        Screens.idle(500);
        // The default false makes a missing preference fail, so only a stored true passes.
        assertTrue(PrefsGlobal.getInstance().getBoolean2("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", false));
    }

    @Test
    public void aboutsTermsOfServiceShowsTheTerms() throws Exception {
        // Repeated here because each test sets up its own host; the first test's setup is not
        // shared.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        HostDevice.onWifiWithDiskSpace();
        StartApp.Session.start("Azimov Demo Summit");
        ReplaceInfoUtil.openNav(new Nav("/about"));
        Activity about = StartApp.Session.next(30);
        Screens.text(about);
        // The row is found by its label and clicked; Session.next then waits for the screen it
        // starts.
        StartApp.Session.row(about, "Terms of service").performClick();
        // the app's terms screen, not another app
        Activity terms = StartApp.Session.next(30);
        assertNotNull("Terms of service opened no screen", terms);
        assertTrue(String.valueOf(Screens.screen((FragmentActivity) terms)), Screens.screen((FragmentActivity) terms) instanceof TosFragment);
        WebView page = terms.findViewById(R.id.webview);
        // The last loaded URL must be the bundled asset page, so the terms come from the app's own
        // files.
        assertEquals("file:///android_asset/terms_of_service/index.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
