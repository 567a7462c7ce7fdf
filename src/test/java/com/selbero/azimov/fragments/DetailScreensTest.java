package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.debug.Debug_Activity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.model.userData.EventFavorites;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Part B's detail and single screens, each opened through its Nav route as the app opens it. */
@RunWith(AppTestRunner.class)
@Config(shadows = HostWebView.class)
public class DetailScreensTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/DetailScreensTest/state.json"), true);
    }

    @After
    public void leaveTheScreen() {
        Screens.close();
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aSessionShowsItsDetails() throws Exception {
        shows("/event/1", Fragment.class, "Opening Keynote", "Welcome to Azimov", "Where events and apps meet.",
                "Add to My Favorites", "My Notes", "Slides", "Reminder", "Rate this session", "How would you rate this session?");
    }

    @Test
    public void onASessionAUserStarsItAndIsToldOfARequiredRatingLeftEmpty() throws Exception {
        FragmentActivity activity = Screens.open("/event/2");
        View root = activity.getWindow().getDecorView();
        String shown = Screens.text(root);

        View star = root.findViewById(R.id.k1);
        assertNotNull(shown, star);
        star.performClick();
        assertTrue(EventFavorites.isFavorite(2));

        // the rating is required: submitting without it marks the question and keeps the form
        TextView rating = find(root, TextView.class, "How would you rate this session?");
        Button submit = find(root, Button.class, activity.getString(R.string.aa));
        assertNotNull(shown, rating);
        assertNotNull(shown, submit);
        submit.performClick();
        Screens.idle(300);
        assertEquals(ContextCompat.getColor(activity, R.color.feedback_error_color), rating.getCurrentTextColor());
    }

    /** The first shown view of the type whose text starts with the text (any text when null) under the view, depth first. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown()
                && (text == null || ((TextView) view).getText().toString().startsWith(text))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anExhibitorShowsItsDetails() throws Exception {
        shows("/index/5", Fragment.class, "Northwind Labs", "Offline-first databases.");
    }

    @Test
    public void aSpeakerShowsTheirDetails() throws Exception {
        shows("/index/1", Fragment.class, "Ada Varga", "Builds sync engines.");
    }

    @Test
    public void aVenueShowsItsDetails() throws Exception {
        shows("/venue/1", Fragment.class, "Main Hall", "The keynote hall, seats 800.");
    }

    @Test
    public void theSettingsOpen() throws Exception {
        shows("/settings", Settings_Fragment.class);
    }

    @Test
    public void theAboutPageShowsTheEvent() throws Exception {
        shows("/about", About_Fragment.class, "Two days of talks and an exhibition hall at the Harbour Centre.",
                RuntimeEnvironment.getApplication().getString(R.string.about_view_terms_of_service));
    }

    @Test
    public void theActionLinksAreListed() throws Exception {
        shows("/action_links", ActionLinks_Fragment.class, "About the summit", "Rate this app");
    }

    @Test
    public void theDebugScreenShowsOnlyAfterThePassword() throws Exception {
        FragmentActivity main = Screens.open("/debug");
        Screens.answerDialog("not-the-password");
        assertFalse(Screens.text(main).contains("Configuration"));
        Screens.close();
        // the router's /debug opens the debug activity
        ActivityController<Debug_Activity> debug = Robolectric.buildActivity(Debug_Activity.class).setup();
        Screens.idle(500);
        Screens.answerDialog("st0rmcl0ud");
        String text = Screens.text(debug.get());
        debug.pause().stop().destroy();
        assertTrue(text, text.contains("Configuration"));
    }

    @Test
    public void aWebPageOpens() throws Exception {
        shows("/html?target_url=http%3A%2F%2F127.0.0.1%3A8089%2Fsponsors%2F1", WebView_Fragment.class);
    }

    @Test
    public void theFeedbackFormsOpen() throws Exception {
        shows("/feedback", FeedbackViewPager_Fragment.class);
    }

    @Test
    public void anImageOpens() throws Exception {
        shows("/view_image?image_url=http%3A%2F%2F127.0.0.1%3A8089%2Fimages%2Fa.png", View_Image_Fragment.class);
    }

    @Test
    public void aVideoOpens() throws Exception {
        shows("/video?target_url=http%3A%2F%2F127.0.0.1%3A8089%2Fvideos%2Fa.mp4", VideoPlayer_F.class);
    }

    @Test
    public void anInterstitialImageOpens() throws Exception {
        shows("/interstitial_image?interstitial_fg_url=http%3A%2F%2F127.0.0.1%3A8089%2Fimages%2Fa.png", Interstitial_Image_Fragment.class);
    }


    @Test
    public void anInterstitialVideoOpens() throws Exception {
        shows("/interstitial_video?interstitial_fg_url=http%3A%2F%2F127.0.0.1%3A8089%2Fvideos%2Fa.mp4", Interstitial_Video_Fragment.class);
    }
}
