package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pritelor.library.feature.AppScreens;
import com.selbero.azimov.R;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.Attendees;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.Sync;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The screens of the attendees, opened through their Nav routes by a logged-in attendee. */
@RunWith(AppTestRunner.class)
public class AttendeeScreensTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The state file is read again in `adaInvitesAFriendToHerSchedule` to see what the backend
        // stored.
        backend = BackendStandIn.start(8089, new File("target/AttendeeScreensTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    /** Ada logs in (the app then downloads the attendee database from the backend). */
    @Before
    public void adaLogsIn() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        // The 3000 ms idle gives the post-login download time to finish before any screen is
        // opened.
        Screens.idle(3000);
        // The screen opened for logging in is closed, so each test starts from the route it opens
        // itself.
        Screens.close();
    }

    @After
    public void leaveTheScreen() {
        Screens.close();
    }

    @Test
    public void theAttendeeListShowsThePeople() throws Exception {
        shows("/attendees", AttendeeList_Activity_Fragment.class, "Speakers", "Exhibitors", "Delegates");
    }

    @Test
    public void anAttendeeCategoryListsItsPeople() throws Exception {
        // The query's category=1 selects which category's people the list shows.
        shows("/attendee_list?category=1", AttendeeList_F.class, "Bruno", "Okafor");
    }

    @Test
    public void aSecondCategoryOpenedAfterBackListsItsOwnPeople() throws Exception {
        // Opening a category, going back and opening another checks that the second list replaces
        // the first list's rows rather than adding to them.
        FragmentActivity main = Screens.open("/attendee_list");
        click(main.getWindow().getDecorView(), "Speakers");
        Screens.idle(1500);
        assertTrue(Screens.text(main), Screens.text(main).contains("Bruno"));
        // `onBackPressed` must return true, meaning the list fragment handled back itself; the
        // message names the screen's class if the cast or the check fails.
        assertTrue(Screens.screen(main).getClass().getName(), ((AttendeeList_F) Screens.screen(main)).onBackPressed());
        Screens.idle(1500);
        click(main.getWindow().getDecorView(), "Exhibitors");
        Screens.idle(1500);
        String text = Screens.text(main);
        // The second category must show its own person and none of the first category's.
        assertTrue(text, text.contains("Emil") && !text.contains("Bruno"));
    }

    @Test
    public void anAttendeeShowsTheirProfile() throws Exception {
        shows("/attendee/2", Fragment.class, "Bruno", "Leads design systems for many brands at Kestrel Studio.");
    }

    @Test
    public void myProfileShowsTheLoggedInAttendee() throws Exception {
        shows("/my_profile", MyProfile_Fragment.class, "Ada");
    }

    @Test
    public void myProfileReadsOnItsGround() throws Exception {
        FragmentActivity main = Screens.open("/my_profile");
        TextView name = main.findViewById(R.id.N6);
        TextView notes = main.findViewById(R.id.z4);
        assertEquals("Ada Varga", name.getText().toString());
        assertEquals("Notes", notes.getText().toString());
        // Both texts must reach at least 4.5:1 contrast against the ground they are drawn on; the
        // messages report the measured ratio.
        assertTrue("her name reads at " + Screens.contrast(name) + ":1", Screens.contrast(name) >= 4.5);
        assertTrue("Notes reads at " + Screens.contrast(notes) + ":1", Screens.contrast(notes) >= 4.5);
    }

    @Test
    public void theTagsAreListedAndTwoAreAdded() throws Exception {
        shows("/tags", com.pritelor.core.fragment.attendeetags.AttendeeTagsFragment.class, "android", "design", "sync");
        Screens.close();
        FragmentActivity main = Screens.open("/tags_selection");
        ListView offered = main.findViewById(R.id.B3);
        // Five tags are offered; positions 1 and 4 (the second and fifth) are tapped.
        assertEquals(5, offered.getAdapter().getCount());
        offered.performItemClick(offered, 1, 0);
        offered.performItemClick(offered, 4, 0);
        ViewGroup chosen = main.findViewById(R.id.t3);
        // The chosen tags may be added asynchronously, so the test waits up to 300 rounds until
        // two child views appear.
        for (int i = 0; i < 300 && chosen.getChildCount() < 2; i++) {
            Screens.idle(100);
        }
        assertEquals(2, chosen.getChildCount());
    }

    @Test
    public void aTagTappedOnTheTagsListsItsAttendees() throws Exception {
        // Each row holds a tag to tap and two attendees its list must show.
        for (String[] tag : new String[][]{{"design", "Bruno", "Dana"}, {"android", "Chen", "Liang"}}) {
            FragmentActivity main = Screens.open("/tags");
            Screens.text(main);
            click(main.findViewById(R.id.G1), tag[0]);
            // the tag's list opens in a new main activity, as the app opens a master screen
            Intent started = null;
            // The tap starts a new activity instead of swapping a fragment, so the application's
            // started activities are polled for up to 100 rounds.
            for (int i = 0; i < 100 && started == null; i++) {
                Screens.idle(100);
                started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertNotNull("nothing opened", started);
            Screens.close();
            // The started intent carries the route as a Uri in its "navigation" extra; opening
            // that route directly checks the tag's list.
            shows(started.getParcelableExtra("navigation").toString(), TagList_Fragment.class, tag[1], tag[2]);
            Screens.close();
        }
    }

    @Test
    public void theRolesListShowsBothRoles() throws Exception {
        shows("/roles", RolesList_Fragment.class, "Speaker", "Workshop Host");
    }

    @Test
    public void twoFriendsShareTheirSchedulesAndAdaSharesHersWithItsLink() throws Exception {
        shows("/friends", FriendsList_Fragment.class, "Emil Sato", "Farah Nolan", "Turn on schedule sharing");
        // sharing is off until Ada turns it on; then the bar's button shares the schedule's link
        FragmentActivity main = Screens.open("/friends");
        Screens.text(main);
        // After the toggle the test waits for `Sync` to report sharing enabled, because the change
        // is applied asynchronously.
        main.findViewById(R.id.share_my_sched_toggle_btn).performClick();
        assertTrue(Attendees.waitFor(Sync::isShareScheduleEnabled));
        Screens.idle(1000);
        String text = Screens.text(main);
        assertTrue(text, !text.contains("Turn on schedule sharing") && text.contains("Emil Sato"));
        click(main.findViewById(R.id.bottom_bar), "Share my schedule");
        // Sharing starts a chooser; the shared text is inside the intent the chooser wraps, under
        // `EXTRA_INTENT`.
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link must be http or https, end in /v1/friend/schedule/ and carry only lowercase hex
        // digits.
        assertTrue(shared, shared.matches("Here is my schedule: https?://[^ ]+/v1/friend/schedule/[0-9a-f]+"));
        Screens.close();
        // a friend's schedule lists that friend's sessions; one who is no friend has none
        shows("/friend?serial=5", MyFriendSchedule_Fragment.class, "Emil Sato", "Opening Keynote", "SQLite in Production");
        Screens.close();
        shows("/friend?serial=99", MyFriendSchedule_Fragment.class, "Your friend has no favourite sessions yet.");
    }

    /** Taps the view that shows the text (its first clickable view), as the user does. */
    private static void click(android.view.View view, String text) {
        // Walks up from the view that shows the text to its first clickable ancestor and taps
        // that; if no view shows the text, the loop never runs and the test fails.
        for (android.view.View v = find(view, text); v != null; v = (android.view.View) v.getParent()) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    private static android.view.View find(android.view.View view, String text) {
        // Matches on the exact text, not a prefix, and does not check visibility, unlike the
        // helper of the same name in `DetailScreensTest`.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void adaInvitesAFriendToHerSchedule() throws Exception {
        FragmentActivity main = Screens.open("/friends_invite");
        assertTrue(Screens.text(main), Screens.text(main).contains("Farah Nolan"));
        click(main.findViewById(android.R.id.list), "Farah Nolan");
        // Each invite is confirmed by a toast, which is waited for because the share is sent to
        // the backend first.
        assertTrue(Attendees.waitFor(() -> "Your schedule is shared.".equals(ShadowToast.getTextOfLatestToast())));
        // inviting her again by mistake shares once
        ShadowToast.reset();
        click(main.findViewById(android.R.id.list), "Farah Nolan");
        assertTrue(Attendees.waitFor(() -> "Your schedule is shared.".equals(ShadowToast.getTextOfLatestToast())));
        String state = new String(Files.readAllBytes(new File("target/AttendeeScreensTest/state.json").toPath()));
        // Whitespace is stripped so formatting of the state file doesn't matter; the shares under
        // "1001" must list 6 exactly once, so the repeated invite added no duplicate.
        assertTrue(state, state.replaceAll("\\s", "").contains("\"shares\":{\"1001\":[6]}"));
    }

    @Test
    public void twoGameCodesScoreAndAWrongOneDoesNot() throws Exception {
        FragmentActivity main = Screens.open("/game");
        // Two valid codes and one that doesn't exist are entered in turn through the code dialog,
        // each followed by 2.5 s for the backend reply.
        for (String code : new String[]{"NW-12", "KS-07", "no-such-code"}) {
            main.findViewById(R.id.U1).performClick();
            Screens.answerDialog(code);
            Screens.idle(2500);
        }
        // The score shown counts only the two valid codes.
        assertTrue(Screens.text(main), Screens.text(main).contains("80"));
        Screens.close();
        shows("/leaderboard", com.selbero.azimov.game.GameLeaderBoard_F.class, "Ada Varga", "#1");
        Screens.close();
        // The leaderboard is opened again to measure the contrast of its first-place row.
        assertTrue("her row on the first place's colour reads at 4.5:1", Screens.contrast(Screens.open("/leaderboard").findViewById(R.id.i2)) >= 4.5);
    }

    @Test
    public void theLeaderboardRequestCarriesHerGameRoleAsItIsNamed() throws Exception {
        Sync.setUserGameRole(AppScreens.chooseEvent(), "Gold Member");
        Uri url = EbApiRequest.create(EbApiEndpoint.action_leaderboard).withRole().buildUrl();
        // `getQueryParameter` decodes the query, so the role must come back exactly as set, with
        // its space.
        assertEquals("Gold Member", url.getQueryParameter("role"));
    }

    @Test
    public void myCodeShowsHerCodeAsAQrCodeLargeEnoughToScan() throws Exception {
        FragmentActivity main = Screens.open("/game");
        Screens.text(main);
        click(main.getWindow().getDecorView(), "My code");
        ImageView qr = main.findViewById(R.id.p2);
        // The QR bitmap is drawn after the tap, so the test waits until the image view holds a
        // `BitmapDrawable`.
        assertTrue(Screens.text(main), Attendees.waitFor(() -> qr != null && qr.getDrawable() instanceof BitmapDrawable));
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // A width of at least 200 px keeps the code large enough to scan.
        assertTrue(code.getWidth() + " px", code.getWidth() >= 200);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing reads the bitmap's ARGB pixels as luminance; `HybridBinarizer` turns them into
        // black and white before `QRCodeReader` decodes.
        RGBLuminanceSource image = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        assertEquals("P-1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(image))).getText());
    }
}
