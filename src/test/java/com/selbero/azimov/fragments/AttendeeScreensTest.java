package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.Screens.shows;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.services.Attendees;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Part B's screens of the attendees, opened through their Nav routes by a logged-in attendee. */
@RunWith(AppTestRunner.class)
public class AttendeeScreensTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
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
        Screens.idle(3000);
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
        shows("/attendee_list?category=1", AttendeeList_F.class, "Bruno", "Okafor");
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
    public void theTagsAreListedAndTwoAreAdded() throws Exception {
        shows("/tags", com.pritelor.core.fragment.attendeetags.AttendeeTagsFragment.class, "android", "design", "sync");
        Screens.close();
        FragmentActivity main = Screens.open("/tags_selection");
        ListView offered = main.findViewById(R.id.B3);
        assertEquals(5, offered.getAdapter().getCount());
        offered.performItemClick(offered, 1, 0);
        offered.performItemClick(offered, 4, 0);
        ViewGroup chosen = main.findViewById(R.id.t3);
        for (int i = 0; i < 300 && chosen.getChildCount() < 2; i++) {
            Screens.idle(100);
        }
        assertEquals(2, chosen.getChildCount());
    }

    @Test
    public void twoGameCodesScoreAndAWrongOneDoesNot() throws Exception {
        FragmentActivity main = Screens.open("/game");
        for (String code : new String[]{"NW-12", "KS-07", "no-such-code"}) {
            main.findViewById(R.id.U1).performClick();
            Screens.answerDialog(code);
            Screens.idle(2500);
        }
        assertTrue(Screens.text(main), Screens.text(main).contains("80"));
        Screens.close();
        shows("/leaderboard", com.selbero.azimov.game.GameLeaderBoard_F.class, "Ada Varga", "#1");
    }
}
