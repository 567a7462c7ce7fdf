/*
 * Checks that the proxy's personal-times parser lists the signed-in attendee's personal times from
 * the backend, and that without a sign-in nothing is listed. One test signs in and expects two
 * meetings, in order, with the first one's location. The other removes the stored external user id
 * and token, expects the use case to fail with PersonalTimesApiException, and expects the parser
 * to return null. Both tests first open the event database, so the proxy settings come from the
 * event.
 */
package com.pritelor.personaltimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pritelor.integration.ProxyUser;
import com.pritelor.library.feature.AppScreens;
import com.pritelor.proxy.personaltimes.ProxyMeetingsPTParser;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.services.Sync;

import com.pritelor.personaltimes.app.data.DefaultGetPersonalTimesUseCase;
import com.pritelor.personaltimes.app.data.PersonalTimesApiException;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Personal times: the meetings list of the proxy gets the signed-in attendee's personal times from the backend. */
@RunWith(AppTestRunner.class)
public class PersonalTimesTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before all tests and is closed after them, so both tests use one backend on
        // port 8089 and whatever state it keeps in that file.
        backend = BackendStandIn.start(8089, new File("target/personaltimes/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theAttendeesPersonalTimesJoinTheMeetings() throws Exception {
        AppScreens.openEventDatabase(); // the proxy's settings (host, event code) are the event's
        ProxyUser.signIn("ada@demo26.invalid", "ada-pass");
        // Called with a null JSON object; after a sign-in it must still return a non-null list,
        // which the next lines check.
        List<Meeting> meetings = new ProxyMeetingsPTParser().parseObject(null);
        assertNotNull("the personal times could not be read", meetings);
        // Comparing List.toString checks the names and their order: the keynote rehearsal must
        // come before the office call.
        assertEquals("[Rehearse the keynote demo, Call the office]",
                meetings.stream().map(Meeting::name).collect(Collectors.toList()).toString());
        assertEquals("Speaker lounge", meetings.get(0).getLocation());
    }

    @Test
    public void withoutASignInTheBackendRefusesAndNoPersonalTimesAreShown() throws Exception {
        AppScreens.openEventDatabase();
        // Both keys go, so no user id and no token are left for the request; removing only one
        // would not show this case.
        Sync.getActivePreference().remove2("external_user_id"); // as a log-out leaves it
        Sync.getActivePreference().remove2("external_token");
        // test() subscribes a TestObserver; awaitDone waits up to 10 seconds for the stream to
        // end, then no item may have been emitted and the error must be PersonalTimesApiException.
        new DefaultGetPersonalTimesUseCase().getPersonalTimes().test()
                .awaitDone(10, TimeUnit.SECONDS)
                .assertNoValues()
                .assertError(PersonalTimesApiException.class);
        // With no credentials the parser returns null rather than an empty list.
        assertNull(new ProxyMeetingsPTParser().parseObject(null));
    }
}
