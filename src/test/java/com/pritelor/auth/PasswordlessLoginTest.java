package com.pritelor.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.HostDevice;
import com.pritelor.core.model.Product;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.StartApp;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Passwordless login (the login v2 dialog's magic link), through the auth component ProductCustom registers. */
@RunWith(AppTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the tapped link while nobody is signed in
public class PasswordlessLoginTest {
    private static final File STATE = new File("target/PasswordlessLoginTest/state.json");
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, STATE, true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aMagicLinkFromTheSignInDialogGoesOnlyToAKnownAddress() throws Exception {
        FragmentActivity activity = Screens.open("/login");
        LoginV2DialogTest.findButton(activity.getWindow().getDecorView(), activity.getString(R.string.O5)).performClick();
        Screens.idle(1000);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login")).requireView();
        // the event's record offers the magic link first, and the password sign-in beside it
        assertTrue(dialog.findViewById(R.id.login_v2_magic_link_group).isShown());
        assertTrue(dialog.findViewById(R.id.login_v2_switch_to_credentials).isShown());

        send(dialog, "stranger@demo26.invalid");
        assertEquals(SEMANTICS.loginErrorGenericMessage(), ShadowToast.getTextOfLatestToast());
        send(dialog, "farah@demo26.invalid");
        assertTrue(dialog.findViewById(R.id.login_v2_email_sent_group).isShown());

        JSONArray links = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONArray("magic_links");
        assertEquals(1, links.length());
        assertEquals("farah@demo26.invalid", links.getJSONObject(0).getString("email"));
    }

    @Test
    public void aTappedLinkOpensTheAppSignedIn() throws Exception {
        HostDevice.onWifiWithDiskSpace();
        // the user's app, with demo26 chosen in the event guide
        StartApp.Session.start("Azimov Demo Summit");
        Product.getInstance().getAppComponent(AuthAppComponent.class).getAuthProvider().getPasswordlessLoginUseCase()
                .sendLoginEmail("demo26", "farah@demo26.invalid", null).blockingFirst();
        JSONArray links = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONArray("magic_links");
        Uri link = Uri.parse(links.getJSONObject(links.length() - 1).getString("link"));
        assertFalse(AttendeeApi.getInstance().isLoggedIn());

        // a tapped link starts the launcher with it, which routes it once its steps are done
        Activity screen = StartApp.Session.follow(
                Robolectric.buildActivity(Loader.class, new Intent(Intent.ACTION_VIEW, link)).setup().get());
        // signed in once the link's token is refreshed (AttendeeApi.saveTokens)
        for (int i = 0; i < 300 && (!AttendeeApi.getInstance().isLoggedIn()
                || Sync.getToken().equals(link.getQueryParameter("token"))); i++) {
            Screens.idle(100);
        }
        assertTrue(String.valueOf(screen), screen instanceof DualPanelActivity);
        assertTrue(AttendeeApi.getInstance().isLoggedIn());

        // signing out again (as the settings do), for the next link
        AttendeeApi.getInstance().logout(true);
        Screens.idle(500);
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
    }

    @Test
    public void theEmailedLinkLogsTheAppIn() throws Exception {
        Product.getInstance().getAppComponent(AuthAppComponent.class).getAuthProvider().getPasswordlessLoginUseCase()
                .sendLoginEmail("demo26", "emil@demo26.invalid", null).blockingFirst();
        JSONArray links = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONArray("magic_links");
        Uri link = Uri.parse(links.getJSONObject(links.length() - 1).getString("link"));
        assertFalse(AttendeeApi.getInstance().isLoggedIn());

        // the link opens the app on its login route (/login with the link's token and refresh token)
        Screens.open("/login?" + link.getEncodedQuery());
        for (int i = 0; i < 300 && !AttendeeApi.getInstance().isLoggedIn(); i++) {
            Screens.idle(100);
        }
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
    }

    /** Types the address into the sign-in dialog and asks for the link, as the user does; waits for the answer. */
    private static void send(View dialog, String email) throws Exception {
        ((TextInputLayout) dialog.findViewById(R.id.login_v2_email_layout)).getEditText().setText(email);
        ShadowToast.reset();
        dialog.findViewById(R.id.login_v2_send_email_button).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Screens.idle(100);
        }
        Screens.idle(500);
    }
}
