package com.pritelor.library.feature.meetings;

import static org.junit.Assert.assertTrue;

import com.pritelor.integration.ProxyUser;
import com.pritelor.library.feature.AppScreens;
import com.pritelor.proxy.ProxyLogin;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.services.AttendeeApi;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The user's meetings, as MeetingsModule adds them to the schedule screen (opened by its route) after a login. */
@RunWith(AppTestRunner.class)
public class MeetingsScreenTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/MeetingsScreenTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theLoggedInUsersMeetingIsListedOnItsDay() throws Exception {
        AppScreens.openEventDatabase();
        DualPanelActivity activity = AppScreens.open("/schedulev2").get();
        // logged in with the app open (its progress dialog needs a started activity), as a user does: to the proxy
        // (its SSO pair, which ProxyMeetingService sends) and to the app (whose sync asks the meetings repository to fetch)
        assertTrue(ProxyLogin.as("ada@demo26.invalid", "ada-pass"));
        assertTrue(ProxyUser.logIn("ada@demo26.invalid", "ada-pass"));
        // the app's refresh of the logged-in user's data (AttendeeApi.syncAllData), which asks for the meetings
        AttendeeApi.getInstance().refresh(activity, null);

        // Ada's meeting on the first day (m-1, 15:00 UTC), among that day's sessions
        List<String> shown = AppScreens.waitForText(activity, "Partnership chat", 20);
        assertTrue(shown.toString(), shown.contains("Partnership chat"));
    }
}
