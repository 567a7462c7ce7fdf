package com.pritelor.integration.linkedin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.pritelor.core.model.Product;
import com.pritelor.integration.linkedin.view.LinkedInDialogActivity;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.fragments.Screens;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** LinkedIn login: logging in opens the LinkedIn sign-in page in the login dialog; closing it reports no login. */
@RunWith(AppTestRunner.class)
public class LinkedInLoginTest {

    @Test
    public void loginOpensTheSignInPageAndCancellingReportsNoLogin() throws Exception {
        Screens.open("/richpush");
        // the event's LinkedIn app (its client id, AUTH_linkedin_key of the event settings)
        Database.getSqliteDb().getDatabase().execSQL("INSERT OR REPLACE INTO settings_kv (key, value, default_value) VALUES ('AUTH_linkedin_key', 'demo26-linkedin-client', '')");
        Settings.reloadKeyValueTable();
        LinkedInComponent linkedIn = Product.getInstance().getAppComponent(LinkedInComponent.class);
        TestObserver<Boolean> status = linkedIn.getLoginManager().login().test();
        Screens.idle(300);

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 300 && (started == null || !started.getComponent().getClassName().equals(LinkedInDialogActivity.class.getName())); i++) {
            Screens.idle(100);
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the /login_linkedin route started nothing", started);
        assertEquals(LinkedInDialogActivity.class.getName(), started.getComponent().getClassName());
        LinkedInDialogActivity activity = Robolectric.buildActivity(LinkedInDialogActivity.class, started).setup().get();
        Screens.idle(300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no login dialog", dialog);
        String page = Shadows.shadowOf((WebView) dialog.findViewById(R.id.wv_web_view)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://www.linkedin.com/oauth/v2/authorization"));
        assertTrue(page, page.contains("redirect_uri=" + android.net.Uri.encode("https://oauth-redirect.example/success")));

        dialog.cancel();
        Screens.idle(300);
        status.assertValue(false);
        assertTrue(activity.isFinishing());
        assertFalse(linkedIn.getLoginManager().isLoggedIn());
    }
}
