/*
 * Inserts startup intro rows straight into the event database, then builds LoaderIntroActivity
 * with Robolectric and reads its pages. One test expects a single plain intro to be shown, and its
 * primary button to finish the activity with a set result code and leave no startup intros stored.
 * The other inserts three pages, the first of type hybrid_attendance, clicks that page's button,
 * and expects the pager to move to the second page with two startup intros still stored; it then
 * deletes the startup rows.
 */
package com.pritelor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
        // The row is inserted once /schedule has set up the database; page 'startup' is what
        // loadForPage(STARTUP) selects, as the next line checks.
        Database.getSqliteDb().execSql("INSERT INTO intro (serial, type, title, desc, action_text, action_url, picture_url, bg_url, page, sort_order)"
                + " VALUES (901, 'plain', 'Welcome to the summit', 'Two days of talks.', 'Continue', '', '', '', 'startup', 1)");
        assertEquals(1, Intro.loadForPage(Intro.IntroPage.STARTUP).size());

        // setup() takes the activity through its lifecycle to resumed, and the 1000 ms idle lets
        // the pages load.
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
        // Finishing is expected to remove the startup intro that was shown, so none are left.
        assertTrue(Intro.loadForPage(Intro.IntroPage.STARTUP).isEmpty());
    }

    @Test
    public void theHybridAttendanceButtonMovesOnToTheNextPage() throws Exception {
        Screens.open("/schedule"); // the event database is in place
        // Earlier startup rows are cleared so only the three inserted pages load.
        Database.getSqliteDb().execSql("DELETE FROM intro WHERE page = 'startup'");
        Database.getSqliteDb().execSql("INSERT INTO intro (serial, type, title, desc, action_text, action_url, picture_url, bg_url, page, sort_order) VALUES"
                + " (911, 'hybrid_attendance', 'Joining from home?', '', 'Yes, from home', '', '', '', 'startup', 1),"
                + " (912, 'plain', 'Second page', '', 'Next', '', '', '', 'startup', 2),"
                + " (913, 'plain', 'Third page', '', 'Done', '', '', '', 'startup', 3)");

        LoaderIntroActivity intro = Robolectric.buildActivity(LoaderIntroActivity.class).setup().get();
        Screens.idle(1000);
        ViewPager pager = intro.findViewById(R.id.intro_view_pager);
        // Each page view the pager currently holds is searched for a primary button labelled "Yes,
        // from home", and only that button is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.intro_primary_button);
            if (button != null && "Yes, from home".contentEquals(((TextView) button).getText())) {
                button.performClick();
            }
        }
        Screens.idle(500);
        // the second page follows, the third is still to come
        assertEquals(1, pager.getCurrentItem());
        // Two of the three stored rows remain after the click.
        assertEquals(2, Intro.loadForPage(Intro.IntroPage.STARTUP).size());
        // The startup rows are removed so a later start of the activity does not load them.
        Database.getSqliteDb().execSql("DELETE FROM intro WHERE page = 'startup'");
    }
}
