package com.pritelor.library.feature.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.library.feature.surveys.view.SurveyFragment;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.services.Attendees;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Answering the event survey on the surveys screen (/surveys, SurveysModule) and submitting it. */
@RunWith(AppTestRunner.class)
public class SurveySubmitTest {
    private static final File STATE = new File("target/SurveySubmitTest/state.json");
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
    public void aSubmittedSurveyIsKeptByTheBackend() throws Exception {
        // The route is opened both before and after the login, and only the activity from the
        // second open is checked.
        Attendees.open("/surveys");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        FragmentActivity main = Attendees.open("/surveys");
        Fragment screen = Screens.screen(main);
        assertTrue("the screen is " + screen, screen instanceof SurveyFragment);
        View root = screen.getView();
        assertTrue(describe(root), Attendees.waitFor(() -> Screens.text(root).contains("How did you hear about the summit?")));

        // contentEquals compares the option's CharSequence text with the label without converting
        // it, and find returns the first match in depth-first order.
        View option = find(root, v -> v instanceof RadioButton && "Social media".contentEquals(((RadioButton) v).getText()));
        assertNotNull(Screens.text(root), option);
        option.performClick();
        Screens.idle(500);
        // RadioButton extends Button, so it is excluded here. The first other Button found
        // depth-first is taken as the submit control.
        View submit = find(root, v -> v instanceof Button && !(v instanceof RadioButton));
        assertNotNull(Screens.text(root), submit);
        submit.performClick();

        // The wait polls answers(), which stays null until the state file holds a non-empty
        // answers entry for account 1001.
        assertTrue(Attendees.waitFor(() -> answers() != null));
        JSONObject kept = answers();
        assertEquals("sv-1", kept.getString("id"));
        JSONArray questions = kept.getJSONArray("questions");
        // The chosen option is confirmed by finding its id anywhere in the serialized questions,
        // not by its position.
        assertTrue(questions.toString(), questions.toString().contains("o-2"));
        // the backend's reply (each kept answer named by its id) is read back: the survey stays on the screen
        Screens.idle(1000);
        assertTrue(describe(root), Attendees.waitFor(() -> Screens.text(root).contains("How did you hear about the summit?")));
    }

    /** The survey answers the stand-in keeps for Ada (account 1001), null before any. */
    private static JSONObject answers() {
        try {
            JSONObject mine = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8))
                    .getJSONObject("answers").optJSONObject("1001");
            // Only the first entry the key iterator yields is returned, so a single submitted
            // survey gives exactly that survey's answers.
            return mine == null || mine.length() == 0 ? null : mine.getJSONObject(mine.keys().next());
        } catch (Exception e) {
            return null;
        }
    }

    /** What the screen shows, and its lists' sizes (for a failure's message). */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder(Screens.text(root));
        // The predicate appends each list's item count (-1 without an adapter), shown children,
        // size and visibility, then returns false so every view is visited.
        find(root, v -> {
            if (v instanceof androidx.recyclerview.widget.RecyclerView) {
                androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
                out.append(" [list ").append(list.getAdapter() == null ? -1 : list.getAdapter().getItemCount())
                        .append(" items, ").append(list.getChildCount()).append(" shown, ").append(list.getWidth()).append('x')
                        .append(list.getHeight()).append(" visibility ").append(list.getVisibility()).append(']');
            }
            if (v instanceof android.widget.AbsListView) {
                android.widget.AbsListView list = (android.widget.AbsListView) v;
                out.append(" [list ").append(list.getAdapter() == null ? -1 : list.getAdapter().getCount())
                        .append(" items, ").append(list.getChildCount()).append(" shown, ").append(list.getWidth()).append('x')
                        .append(list.getHeight()).append(" visibility ").append(list.getVisibility()).append(']');
            }
            return false;
        });
        return out.toString();
    }

    /**
     * Returns the first view, the given one included, that the predicate accepts, checking
     * children in order depth-first; it returns null if none matches.
     */
    static View find(View view, Predicate<View> which) {
        if (which.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
