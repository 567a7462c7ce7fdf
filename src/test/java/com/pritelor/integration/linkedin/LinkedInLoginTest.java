/*
 * Runs the LinkedIn login against a BackendStandIn on port 8089. openSignInPage opens a screen and
 * starts a login through the component's login manager. It then waits for LinkedInDialogActivity's
 * intent, builds that activity with Robolectric and gathers the dialog, the URL its web view
 * loaded and the login observer. One test cancels the dialog and expects a false result. The other
 * posts the sign-in form to that URL over HTTP and hands the redirect it returns to the web view's
 * client, which must complete the login and store the account.
 */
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
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Screens;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * LinkedIn login: logging in opens the sign-in page (linkedin_service_base_url, the stand-in) in the login dialog;
 * closing it reports no login; signing in there exchanges the code for a token and reads the member's profile.
 */
@RunWith(AppTestRunner.class)
public class LinkedInLoginTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/LinkedInLoginTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        // @AfterClass runs even after failures, so port 8089 is released for the other test
        // classes that start a backend on it.
        backend.close();
    }

    @Test
    public void loginOpensTheSignInPageAndCancellingReportsNoLogin() throws Exception {
        LinkedInLoginDialogPage page = openSignInPage();
        page.dialog.cancel();
        // Idling lets the cancel's posted work reach the login observer and finish the activity
        // before the checks below.
        Screens.idle(300);
        page.status.assertValue(false);
        assertTrue(page.activity.isFinishing());
        assertFalse(page.linkedIn.getLoginManager().isLoggedIn());
    }

    @Test
    public void signingInOnThePageLogsInWithTheMembersProfile() throws Exception {
        LinkedInLoginDialogPage page = openSignInPage();
        // post does not follow redirects, so the 401 is the sign-in page's own answer. In the
        // form, %40 is the URL encoding of @.
        assertEquals(401, post(page.url, "email=ada%40demo26.invalid&password=wrong").getResponseCode());
        HttpURLConnection signedIn = post(page.url, "email=ada%40demo26.invalid&password=ada-pass");
        // A 302 with a Location header is what a successful sign-in returns; its code parameter is
        // what the app later exchanges.
        assertEquals(302, signedIn.getResponseCode());
        String redirect = signedIn.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("https://oauth-redirect.example/success?code="));
        // the web view is sent to the app's redirect, which the dialog's client claims
        WebView view = (WebView) page.dialog.findViewById(R.id.wv_web_view);
        // Robolectric's WebView loads no pages, so the redirect is passed straight to the client's
        // shouldOverrideUrlLoading, the call a real navigation would make.
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect);
        // Polls up to 300 times at 100 ms, about 30 s, until the login observer has emitted a
        // value.
        for (int i = 0; i < 300 && page.status.values().isEmpty(); i++) {
            Screens.idle(100);
        }
        page.status.assertValue(true);
        assertTrue(page.linkedIn.getLoginManager().isLoggedIn());
        // The stored account's user id must be li-1001, which shows the member's profile was read
        // and saved.
        assertEquals("li-1001", page.linkedIn.getAccountManager().loadAccount().getUserId());
    }

    /**
     * Writing to the output stream turns the request into a POST. The connection is returned
     * unread, and getResponseCode on it is what completes the exchange. With redirects off, the
     * caller sees the 302 and its Location rather than the page it points at.
     */
    private static HttpURLConnection post(String page, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /**
     * Holds what openSignInPage found, so the tests can act on it and check it.
     */
    private static final class LinkedInLoginDialogPage {
        LinkedInComponent linkedIn;
        TestObserver<Boolean> status;
        LinkedInDialogActivity activity;
        Dialog dialog;
        String url;
    }

    private static LinkedInLoginDialogPage openSignInPage() throws Exception {
        LinkedInLoginDialogPage p = new LinkedInLoginDialogPage();
        Screens.open("/richpush");
        LinkedInComponent linkedIn = Product.getInstance().getAppComponent(LinkedInComponent.class);
        p.linkedIn = linkedIn;
        // test() subscribes at once, so the login starts here, and its result lands in status
        // whenever it arrives.
        p.status = linkedIn.getLoginManager().login().test();
        Screens.idle(300);

        // getNextStartedActivity removes each intent it returns. The loop therefore moves past
        // other started activities until LinkedInDialogActivity's intent appears or about 30 s
        // have passed.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 300 && (started == null || !started.getComponent().getClassName().equals(LinkedInDialogActivity.class.getName())); i++) {
            Screens.idle(100);
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // A null here means nothing was started. A non-null intent for another class means the
        // loop ran out of time, and the next check reports it.
        assertNotNull("the /login_linkedin route started nothing", started);
        assertEquals(LinkedInDialogActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it and taken
        // through setup, which shows the login dialog.
        p.activity = Robolectric.buildActivity(LinkedInDialogActivity.class, started).setup().get();
        Screens.idle(300);

        p.dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no login dialog", p.dialog);
        p.url = Shadows.shadowOf((WebView) p.dialog.findViewById(R.id.wv_web_view)).getLastLoadedUrl();
        // The page must come from the backend on 8089 and carry, encoded, the redirect URI that
        // the 302 later points at.
        assertTrue(p.url, p.url.startsWith("http://127.0.0.1:8089/linkedin/oauth/v2/authorization"));
        assertTrue(p.url, p.url.contains("redirect_uri=" + android.net.Uri.encode("https://oauth-redirect.example/success")));
        return p;
    }
}
