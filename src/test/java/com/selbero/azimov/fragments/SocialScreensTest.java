/*
 * Robolectric tests that open the game, social network, inbox, poll, around-me and barcode screens
 * by their Nav routes through Screens, and check what each one shows. A BackendStandIn serves all
 * of them: it starts once for the class on port 8089 and keeps its state in STATE. Beside STATE it
 * writes a request log, which the stream tests read. Several tests sign Ada in through Attendees,
 * post as Emil straight to the backend, then poll with Attendees.waitFor until the open screen
 * shows the result. The poll tests instead read the answers the backend stored in its state file.
 * Screens.close runs after every test, so each test opens a fresh main activity.
 */
package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pritelor.auth.LoginV2DialogTest;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.Attendees;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The game, social network, inbox and barcode screens, opened through their Nav routes. */
@RunWith(AppTestRunner.class)
public class SocialScreensTest {
    /**
     * answers() reads the "poll_answers" object from this file, and backendLog() reads backend.log
     * from the same directory.
     */
    private static final File STATE = new File("target/SocialScreensTest/state.json");
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before any test, so the accounts, posts and answers one test leaves behind
        // are still there for the tests after it.
        backend = BackendStandIn.start(8089, STATE, true);
    }

    @After
    public void leaveTheScreen() {
        // Screens.close does nothing when no activity is open. Activities a test builds itself,
        // such as the poll session, are not tracked here, so that test destroys them itself.
        Screens.close();
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theGameOpens() throws Exception {
        shows("/game", com.selbero.azimov.game.Game_Fragment.class);
    }

    @Test
    public void theLeaderboardOpens() throws Exception {
        shows("/leaderboard", com.selbero.azimov.game.GameLeaderBoard_F.class);
    }

    @Test
    public void theGameRulesShowTheirText() throws Exception {
        // The rules are checked through the WebView's last loadData call rather than through
        // Screens.text, because Screens.text only collects TextViews.
        FragmentActivity rules = Screens.open("/game_rules");
        assertTrue(String.valueOf(Screens.screen(rules)), Screens.screen(rules) instanceof com.selbero.azimov.game.GameLeaderRules_F);
        ShadowWebView.LoadData page = Shadows.shadowOf((WebView) rules.findViewById(R.id.u2)).getLastLoadData();
        assertNotNull("the rules' page is empty", page);
        // The page data is decoded as Base64 and then read as UTF-8, so this test expects the
        // rules page to be loaded Base64-encoded. If nothing was loaded, the assertNotNull above
        // fails before this line runs.
        String html = new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("How to play") && html.contains("enter the code shown there"));
    }

    @Test
    public void thePrivateSocialNetworkOpens() throws Exception {
        shows("/psn", Private_Social_Network_Fragment.class);
    }

    @Test
    public void theStreamsPostButtonSaysPostAndItsComposeButtonShowsAnIcon() throws Exception {
        Attendees.signInAda();
        FragmentActivity stream = Screens.open("/psn");
        FloatingActionButton compose = stream.findViewById(R.id.compose_fab);
        // The compose button's visibility is polled through waitFor, not checked once, because the
        // screen is placed before all its parts have finished setting up.
        assertTrue("the compose button is not shown", Attendees.waitFor(() -> compose.getVisibility() == View.VISIBLE));
        Button post = stream.findViewById(R.id.post_button);
        assertTrue("the post button shows no word", post.getText().length() > 0);
        // Both intrinsic sizes must be positive, so a drawable with no size fails the check just
        // as a missing one does.
        assertTrue("the compose button shows no icon", compose.getDrawable() != null
                && compose.getDrawable().getIntrinsicWidth() > 0 && compose.getDrawable().getIntrinsicHeight() > 0);
    }

    @Test
    public void theOpenInboxListsTheMessagesTheSyncBrings() throws Exception {
        // The activity signInAda returns is kept, because the message sync below is started with
        // it and not with the inbox activity.
        FragmentActivity main = Attendees.signInAda();
        FragmentActivity inbox = Screens.open("/inbox");
        assertTrue(Screens.screen(inbox) instanceof DirectMessageInbox_Fragment);
        // Before the sync, the inbox must show the empty-inbox text that SEMANTICS gives.
        assertTrue(Screens.text(inbox), Screens.text(inbox).contains(SEMANTICS.attendeeDirectMessageEmpty()));

        // Emil writes twice from his own phone; the app's message sync brings both to the open inbox
        String token = new JSONObject(backend.post("v1/live/authenticate", "{\"user\": \"emil@demo26.invalid\", \"pass\": \"emil-pass\"}", null)).getString("token");
        // Both messages go from sender 5 to recipient 1, and the token from Emil's authentication
        // is passed as post's third argument.
        backend.post("v1/message/sync", "{\"messages\": [{\"uuid\": \"e-1\", \"sender_id\": 5, \"recipient_id\": 1, \"message\": \"Hello Ada!\", \"timestamp\": \"2026-12-17T10:00:00Z\"},"
                + " {\"uuid\": \"e-2\", \"sender_id\": 5, \"recipient_id\": 1, \"message\": \"See you at stand 12.\", \"timestamp\": \"2026-12-17T10:05:00Z\"}]}", token);
        // The sync is started directly. The inbox must then pick up both messages on its own, and
        // the test polls its text until the sender's name and the later message both show.
        AttendeeMessagingApi.getInstance().syncDirectMessages(main);
        assertTrue(Screens.text(inbox), Attendees.waitFor(() -> Screens.text(inbox).contains("Emil Sato")
                && Screens.text(inbox).contains("See you at stand 12.")));
    }

    @Test
    public void aSessionsLiveStreamListsEmilsPostsWithAdasOwnSentOnce() throws Exception {
        Attendees.signInAda();
        // Closes the activity that signInAda left open, so that /event/5 opens in a new main
        // activity.
        Screens.close();
        // Emil posts twice on session 5's stream from his own phone, as the app's stream sync sends them
        String token = new JSONObject(backend.post("v1/live/authenticate", "{\"user\": \"emil@demo26.invalid\", \"pass\": \"emil-pass\"}", null)).getString("token");
        backend.post("v1/stream/sync/", "{\"stream_id\": \"event:::5\", \"messages\": [{\"uuid\": \"e-s1\", \"stream_type\": \"m\", \"message\": \"Is there a recording?\", \"timestamp\": \"2026-12-18T06:50:00Z\"},"
                + " {\"uuid\": \"e-s2\", \"stream_type\": \"m\", \"message\": \"Which room after lunch?\", \"timestamp\": \"2026-12-18T06:55:00Z\"}]}", token);
        int before = backendLog().size();
        View root = Screens.open("/event/5").getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.compose_input)).setText("Will the slides be shared?");
        root.findViewById(R.id.compose_send).performClick();
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("Is there a recording?")
                && Screens.text(root).contains("Which room after lunch?") && Screens.text(root).contains("Will the slides be shared?")));
        // she leaves and comes back twice: each opening syncs the stream, and her post, sent once, is not sent again
        assertTrue(Attendees.waitFor(() -> streamSyncs(before).size() >= 2));
        Screens.close();
        Screens.open("/event/5");
        Screens.close();
        Screens.open("/event/5");
        // After two more openings there must be at least four syncs. Among them, exactly one
        // logged line may contain a quote followed by POST, which shows that her post was sent
        // once and not again.
        assertTrue(Attendees.waitFor(() -> streamSyncs(before).size() >= 4));
        assertEquals(streamSyncs(before).toString(), 1, streamSyncs(before).stream().filter(l -> l.contains("\"POST ")).count());
    }

    @Test
    public void aSessionsStreamTakesPostsUntilTheCloseOffsetAfterItsEnd() throws Exception {
        Attendees.signInAda();
        Screens.close();
        // session 6 ran 13:30 to 14:30 on the 17th; its stream closes half an hour from now, counted from its end
        long sinceEnd = System.currentTimeMillis() - java.time.Instant.parse("2026-12-17T14:30:00Z").toEpochMilli();
        setting("CONFIG_session_live", "{\"session_live_close\": " + (sinceEnd / 1000 + 1800) + "}");
        try {
            View root = Screens.open("/event/6").getWindow().getDecorView();
            ((EditText) root.findViewById(R.id.compose_input)).setText("Are the slides online?");
            root.findViewById(R.id.compose_send).performClick();
            assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains("Are the slides online?")));
        } finally {
            // The setting is written back empty even when the test fails, so later tests in the
            // class do not keep the changed close offset.
            setting("CONFIG_session_live", "");
        }
    }

    /** Sets the event database's setting, as an updated event database does. */
    private static void setting(String key, String value) {
        // INSERT OR REPLACE writes the key in both value and default_value, whether or not a row
        // for it exists yet.
        com.selbero.azimov.model.Database.getSqliteDb().getDatabase().execSQL(
                "INSERT OR REPLACE INTO settings_kv (key, value, default_value) VALUES (?, ?, ?)", new Object[] {key, value, value});
        // The key-value table is reloaded and PrefsCache is cleared after the write, so that the
        // screen opened next reads the new row.
        com.selbero.azimov.Settings.initKeyValueTable();
        com.selbero.azimov.model.PrefsCache.getInstance().clear();
    }

    /** The backend's request log. */
    private static java.util.List<String> backendLog() {
        try {
            // If the log is missing or cannot be read, the result is an empty list. Counts then
            // stay at zero and the waitFor checks keep polling.
            return Files.readAllLines(new File(STATE.getParentFile(), "backend.log").toPath());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** The stream syncs the backend logged after its first lines. */
    private static java.util.List<String> streamSyncs(int after) {
        java.util.List<String> log = backendLog();
        // Math.min keeps subList in range when the log is shorter than after, which gives an empty
        // list instead of an IndexOutOfBoundsException.
        return log.subList(Math.min(after, log.size()), log.size()).stream().filter(l -> l.contains(" /v1/stream/sync"))
                .collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void theBarcodeViewerOpens() throws Exception {
        // Any Fragment passes, so this only checks that some screen is placed in the main panel
        // for the barcode route.
        shows("/barcode_viewer?barcode=s-107", Fragment.class);
    }


    @Test
    public void aGameActionOpens() throws Exception {
        shows("/game_action?serial=1", com.selbero.azimov.game.GameActionDetails_Fragment.class);
    }

    @Test
    public void aSocialNetworkPostCanBeWritten() throws Exception {
        shows("/psn_post", Private_Social_Network_Message_Post_Fragment.class);
    }

    @Test
    public void aConversationOpens() throws Exception {
        shows("/messages?serial=2", DirectMessageConversation_Fragment.class);
    }

    @Test
    public void aFriendsScheduleOpens() throws Exception {
        shows("/friend", MyFriendSchedule_Fragment.class);
    }

    @Test
    public void thePlacesAroundMeOpen() throws Exception {
        shows("/around_me", com.pritelor.core.fragment.aroundme.AroundMeFragment.class);
    }

    @Test
    public void withNoPlaceInRangeAroundMeShowsTheToggleThatStartsTheScan() throws Exception {
        View toggle = Screens.open("/around_me").findViewById(R.id.location_toggle);
        assertNotNull(toggle);
        // The toggle exists as soon as the screen opens but may start hidden, so its visibility is
        // polled.
        assertTrue("the scan toggle is hidden", Attendees.waitFor(() -> toggle.getVisibility() == View.VISIBLE));
    }

    @Test
    public void theSessionsWithPollsAreListedAndAdaAnswersTheirPolls() throws Exception {
        Attendees.open("/schedule");
        // Ada logs in from the schedule screen before the poll list opens; login must return TRUE,
        // not null or FALSE.
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        shows("/sessions_with_polls", EventsWithPollList_Fragment.class, "Opening Keynote", "Testing Android Without a Device");
        // each session opens from the list on its poll, which she answers (the second takes several choices)
        String[][] polls = {{"Opening Keynote", "Which platform do you build for?", "iOS", "\"1\":{\"1001\":[1]}"},
                {"Testing Android Without a Device", "Which test tools do you use?", "JUnit,Espresso", "\"2\":{\"1001\":[0,2]}"}};
        // Each row gives a session title, its poll question, the choices to tap separated by
        // commas, and a piece of JSON that the stored answers must then contain. For example, the
        // second row taps JUnit and Espresso and expects "2":{"1001":[0,2]}.
        for (String[] poll : polls) {
            Screens.close();
            tap(Screens.open("/sessions_with_polls").getWindow().getDecorView(), poll[0]);
            // Tapping the title starts a new activity. The session screen is built from
            // LoginV2DialogTest.startedIntent() as a separate DualPanelActivity, which Screens
            // does not track.
            ActivityController<DualPanelActivity> session = Robolectric.buildActivity(DualPanelActivity.class, LoginV2DialogTest.startedIntent()).setup();
            View root = session.get().getWindow().getDecorView();
            assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains(poll[1])));
            assertTrue(poll[1] + " reads on its row", readsOnItsRow(root, poll[1]));
            tap(root, poll[1]);
            Screens.idle(500);
            View submit = root.findViewById(R.id.N);
            // Only the first poll first checks that submitting with no choice sends nothing.
            // answers() also returns an empty object when the file cannot be read, so a length of
            // 0 is expected in either case.
            if (poll == polls[0]) {
                // submitted without a choice: nothing is sent and the poll still asks
                submit.performClick();
                Screens.idle(1000);
                assertTrue(submit.isShown());
                assertEquals(0, answers().length());
            }
            for (String choice : poll[2].split(",")) {
                tap(root.findViewById(R.id.E4), choice);
            }
            submit.performClick();
            assertTrue(answers().toString(), Attendees.waitFor(() -> answers().toString().contains(poll[3])));
            // The session activity is destroyed here, because Screens.close at the top of the next
            // pass only closes the activity Screens itself opened.
            session.pause().stop().destroy();
        }
    }

    /**
     * The qualifiers give the screen 480dp by 800dp, so this test checks the phone layout.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void anOpenedPollReadsItsQuestionFirstAndItsListShowsTheWholeRowOnAPhone() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("farah@demo26.invalid", "farah-pass"));
        Screens.close();
        View root = Screens.open("/event/1").getWindow().getDecorView();
        String question = "Which platform do you build for?";
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains(question)));
        tap(root, question);
        Screens.idle(500);
        // Called only so that the views are measured and laid out at 480 by 2400 px, which gives
        // valid positions below.
        Screens.text(root);
        ArrayList<View> shown = new ArrayList<>();
        root.findViewsWithText(shown, question, View.FIND_VIEWS_WITH_TEXT);
        View row = (View) shown.get(0).getParent();
        // findViewsWithText appends to the same list. The question stays at index 0, so index 1 is
        // the first view in its row that shows "Android".
        row.findViewsWithText(shown, "Android", View.FIND_VIEWS_WITH_TEXT);
        int[] asked = new int[2], option = new int[2];
        shown.get(0).getLocationInWindow(asked);
        shown.get(1).getLocationInWindow(option);
        // The question's bottom edge must be at or above the option's top edge, comparing window
        // positions.
        assertTrue("the question reads above the first option", asked[1] + shown.get(0).getHeight() <= option[1]);
        // The row must fit inside its parent's height, so that no part of it is cut off by the
        // list.
        assertTrue("the row (" + row.getBottom() + " px) lies within its list's " + ((View) row.getParent()).getHeight() + " px",
                row.getBottom() <= ((View) row.getParent()).getHeight());
    }

    @Test
    public void aSessionWithoutPollsReadsNoPollsYetAboveItsDetailsWithNoSpinner() throws Exception {
        Attendees.signInAda();
        Screens.close();
        View root = Screens.open("/event/5").getWindow().getDecorView();
        String title = "No polls yet", details = "Polls show here when the speaker opens them.";
        assertTrue(Screens.text(root), Attendees.waitFor(() -> Screens.text(root).contains(title)));
        ArrayList<View> shown = new ArrayList<>(), said = new ArrayList<>();
        root.findViewsWithText(shown, title, View.FIND_VIEWS_WITH_TEXT);
        root.findViewsWithText(said, details, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view shows each text, so neither the title nor the details is shown twice.
        assertTrue(Screens.text(root), shown.size() == 1 && said.size() == 1);
        int[] top = new int[2], under = new int[2];
        shown.get(0).getLocationInWindow(top);
        said.get(0).getLocationInWindow(under);
        assertTrue("\"" + title + "\" reads above its details", top[1] + shown.get(0).getHeight() <= under[1]);
        // Walks the row's whole subtree breadth-first by adding each group's children to the list
        // while looping over it. Any ProgressBar that is shown in it fails the test.
        ArrayList<View> row = new ArrayList<>(Collections.singleton((View) shown.get(0).getParent()));
        for (int i = 0; i < row.size(); i++) {
            assertFalse("the empty row shows a spinner", row.get(i) instanceof ProgressBar && row.get(i).isShown());
            for (int c = 0; row.get(i) instanceof ViewGroup && c < ((ViewGroup) row.get(i)).getChildCount(); c++) {
                row.add(((ViewGroup) row.get(i)).getChildAt(c));
            }
        }
    }

    /** The poll answers the backend keeps, by poll and account. */
    private static JSONObject answers() {
        try {
            return new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONObject("poll_answers");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Whether the text's colour stands out from its row's background (a contrast of 3 or more). */
    private static boolean readsOnItsRow(View root, String text) {
        ArrayList<View> shown = new ArrayList<>();
        root.findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first view showing the text is checked. Screens.contrast finds the first opaque
        // colour drawn under it, and throws if there is none.
        return Screens.contrast((android.widget.TextView) shown.get(0)) >= 3;
    }

    /** Taps the view that shows the text under the view (its first clickable view), as the user does. */
    private static void tap(View view, String text) {
        ArrayList<View> shown = new ArrayList<>();
        // Lays out the whole window first, because Screens.text measures and lays it out, and
        // findViewsWithText depends on that.
        Screens.text(view.getRootView());
        view.findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        // Climbs from the first matching view, itself included, to the nearest clickable ancestor
        // and clicks it. Only one view is ever clicked.
        for (View v = shown.isEmpty() ? null : shown.get(0); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        // When no match is found, or no clickable ancestor exists, the error shows the screen's
        // text.
        throw new AssertionError("nothing to tap shows " + text + ":\n" + Screens.text(view.getRootView()));
    }

    @Test
    public void theTagSelectionOpens() throws Exception {
        shows("/tags_selection", AddTags_Fragment.class);
    }
}
