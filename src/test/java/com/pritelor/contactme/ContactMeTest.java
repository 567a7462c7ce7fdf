package com.pritelor.contactme;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.integration.ProxyUser;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.pojo.Nav;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Contact me: the request typed on the /contactme screen of an exhibitor reaches the backend with its text. */
@RunWith(AppTestRunner.class)
public class ContactMeTest {
    private static final File STATE = new File("target/contactme/state.json");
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
    public void aContactRequestIsSentToTheExhibitor() throws Exception {
        ProxyUser.signIn("ada@demo26.invalid", "ada-pass");
        // The Nav carries the exhibitor id and category that the screen sends with the request;
        // both end up in the Android uri opened below.
        Nav nav = new Nav("/contactme");
        nav.setOriginalSerial("x-1"); // Northwind Labs
        nav.setCategory("et_exhib");
        FragmentActivity screen = Screens.open(nav.toAndroidUri().toString());
        View view = Screens.screen(screen).getView();

        ((EditText) view.findViewById(R.id.text_box)).setText("Please call me about offline sync.");
        view.findViewById(R.id.submit_button).performClick();
        // Polls up to 300 times with 100 ms idles, about 30 seconds in all, since the click does
        // not wait for the request to reach the backend.
        for (int i = 0; i < 300 && !state().contains("Please call me about offline sync."); i++) {
            Screens.idle(100);
        }
        String kept = state();
        // The quoted id ties the stored request to x-1, not just to the text.
        assertTrue(kept, kept.contains("Please call me about offline sync.") && kept.contains("\"x-1\""));
    }

    private static String state() throws Exception {
        return STATE.exists() ? new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8) : "";
    }
}
