package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.Screens.shows;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.services.Attendees;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Part B's game, social network, inbox and barcode screens, opened through their Nav routes. */
@RunWith(AppTestRunner.class)
public class SocialScreensTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/SocialScreensTest/state.json"), true);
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
    public void theGameOpens() throws Exception {
        shows("/game", com.selbero.azimov.game.Game_Fragment.class);
    }

    @Test
    public void theLeaderboardOpens() throws Exception {
        shows("/leaderboard", com.selbero.azimov.game.GameLeaderBoard_F.class);
    }

    @Test
    public void theGameRulesOpen() throws Exception {
        shows("/game_rules", com.selbero.azimov.game.GameLeaderRules_F.class);
    }

    @Test
    public void thePrivateSocialNetworkOpens() throws Exception {
        shows("/psn", Private_Social_Network_Fragment.class);
    }

    @Test
    public void theInboxOpens() throws Exception {
        shows("/inbox", DirectMessageInbox_Fragment.class);
    }

    @Test
    public void theBarcodeViewerOpens() throws Exception {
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
    public void theSessionsWithPollsAreListed() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));
        shows("/sessions_with_polls", EventsWithPollList_Fragment.class, "Opening Keynote", "Testing Android Without a Device");
    }

    @Test
    public void theTagSelectionOpens() throws Exception {
        shows("/tags_selection", AddTags_Fragment.class);
    }
}
