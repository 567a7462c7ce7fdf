package com.pritelor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.screen.intro.LoaderIntroActivity;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The intro pages the Loader starts (LoaderIntroActivity) when the event has startup intros. */
@RunWith(AppTestRunner.class)
public class IntroScreenTest {

    @Test
    public void theStartupIntroIsShownAndItsButtonFinishesIt() throws Exception {
        Screens.open("/schedule"); // the event database is in place
        Database.getSqliteDb().execSql("INSERT INTO intro (serial, type, title, desc, action_text, action_url, picture_url, bg_url, page, sort_order)"
                + " VALUES (901, 'plain', 'Welcome to the summit', 'Two days of talks.', 'Continue', '', '', '', 'startup', 1)");
        assertEquals(1, Intro.loadForPage(Intro.IntroPage.STARTUP).size());

        LoaderIntroActivity intro = Robolectric.buildActivity(LoaderIntroActivity.class).setup().get();
        Screens.idle(1000);
        String text = Screens.text(intro);
        System.out.println("INTRO\n" + text);
        assertTrue(text, text.contains("Welcome to the summit"));
        assertTrue(text, text.contains("Two days of talks."));

        intro.findViewById(R.id.intro_primary_button).performClick();
        Screens.idle(500);
        assertTrue(intro.isFinishing());
        assertEquals(342, Shadows.shadowOf(intro).getResultCode());
        assertTrue(Intro.loadForPage(Intro.IntroPage.STARTUP).isEmpty());
    }
}
