package com.pritelor.library.feature.today;

import static org.junit.Assert.assertTrue;

import com.pritelor.library.feature.AppScreens;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.fragments.Screens;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The Today screen, opened by its route: the carousel of the current and next sessions, for a signed-out user. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodayScreenTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/TodayScreenTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aSignedOutUserIsAskedToSignInOnTheCarousel() throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity activity = AppScreens.open("/today").get();

        List<String> shown = AppScreens.waitForText(activity, "Sign in to see your sessions and agenda.", 20);
        // the carousel's one card asks to sign in, and so does the list under today's header
        assertTrue(shown.toString(), shown.containsAll(List.of("Welcome", "Sign in to see your sessions and agenda.", "Sign in",
                "Today", "Sign in to see your upcoming sessions")));
        // today's header image takes a quarter of the screen's height
        android.view.View space = activity.findViewById(com.pritelor.library.feature.schedule.R.id.space);
        assertTrue(AppScreens.dump(activity), space != null && space.getHeight() > 0);
        // the card's button reads on the card, the greeting on the header's picture
        android.view.View header = (android.view.View) space.getParent();
        android.widget.ImageView picture = header.findViewById(com.pritelor.library.feature.schedule.R.id.image);
        for (int i = 0; i < 20 && picture.getDrawable() == null; i++) {
            AppScreens.idle(1);
        }
        AppScreens.idle(1);
        double button = Screens.contrast(AppScreens.findText(activity, "Sign in"));
        double greeting = Screens.contrast(header.findViewById(com.pritelor.library.feature.schedule.R.id.title), picture);
        assertTrue(button + " " + greeting, Math.min(button, greeting) >= 4.5);
    }
}
