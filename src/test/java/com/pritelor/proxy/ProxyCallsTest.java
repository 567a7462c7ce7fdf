/*
 * Runs the app's proxy-backed calls against one backend started for the class on port 8089, whose
 * state is written to a file the tests can read. The tests cover a refused login, meetings synced
 * into the app, a contact-me request, recommendations after a session registration, a retried
 * call, and personal times listed after meetings. Most tests call started() and then log in
 * through ProxyLogin.as, which returns whether the login was accepted. Asynchronous results are
 * awaited by idling in 100 ms steps, up to 300 times. All tests share the backend and its state
 * file.
 */
package com.pritelor.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.pritelor.contactme.ContactMeAppComponent;
import com.pritelor.contactme.ContactMeResult;
import com.pritelor.core.http.okhttp.EbOkHttp;
import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent;
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType;
import com.pritelor.library.feature.recommendations.app.data.remote.ApiRecommendation;
import com.pritelor.registration.RegistrationComponent;
import com.pritelor.registration.api.Registration;
import com.pritelor.registration.api.RegistrationStatus;
import com.pritelor.proxy.personaltimes.ProxyMeetingsPTAdapter;
import com.pritelor.library.feature.meetings.MeetingsAppComponent;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.ApiRequest;

import io.reactivex.disposables.Disposable;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Attendees;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.services.Sync;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The proxy's calls as the app joins them (ProxyProductCustom, ProxyModule, ContactMeModule), after a proxy login. */
@RunWith(AppTestRunner.class)
public class ProxyCallsTest {
    /**
     * The contact-me test reads this file back to see what the backend recorded.
     */
    private static final File STATE = new File("target/ProxyCallsTest/state.json");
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
    public void aRefusedProxyLoginKeepsNoUser() throws Exception {
        // The id may be null; assertEquals handles that, so the refused login must leave the id
        // exactly as it found it.
        String before = Sync.getExternalUserId();
        assertFalse(ProxyLogin.as("nobody@demo26.invalid", "ada-pass"));
        assertEquals(before, Sync.getExternalUserId());
    }

    /** The app as the Loader leaves it: the event database and its settings (proxy event code, flags) in place. */
    private static void started() throws Exception {
        Screens.open("/schedule");
    }

    @Test
    public void theMeetingsOfTheUserAreSyncedIntoTheApp() throws Exception {
        started();
        assertTrue(ProxyLogin.as("ada@demo26.invalid", "ada-pass"));
        // MeetingsModule's repository fetches through ProxyMeetingService when the attendee's data is synced
        List<String> names = new ArrayList<>();
        // Each emission replaces the whole list with the current item names, under a lock because
        // the callback may run on another thread than the waiting loop.
        Disposable observing = Product.getInstance().getAppComponent(MeetingsAppComponent.class).createMeetingsUseCase()
                .observeItems()
                .subscribe(items -> {
                    List<String> now = new ArrayList<>();
                    items.forEach(item -> now.add(item.getName()));
                    synchronized (names) {
                        names.clear();
                        names.addAll(now);
                    }
                });
        // Posting the sync event is what makes the repository fetch the meetings.
        BusProvider.post(new AttendeeApi.OnAttendeeSyncAllData());
        // Stops as soon as two names arrive, or after 300 idles of 100 ms each.
        for (int i = 0; i < 300 && names.size() < 2; i++) {
            Screens.idle(100);
        }
        observing.dispose();
        // Sorted because the emission order is not part of the check; the personal-times test
        // below checks order instead.
        Collections.sort(names);
        assertEquals("[Partnership chat, Speaker briefing]", names.toString());
    }

    @Test
    public void aContactMeRequestReachesTheExhibitor() throws Exception {
        started();
        assertTrue(ProxyLogin.as("emil@demo26.invalid", "emil-pass"));
        // Submits for object "p-1" in event "demo26" with the external id and token that the proxy
        // login stored; blockingFirst waits for the first result.
        ContactMeResult result = Product.getInstance().getAppComponent(ContactMeAppComponent.class).getProvider()
                .getSubmitContactMeUseCase()
                .submitContactMe("p-1", null, null, "demo26", Sync.getExternalUserId(), Sync.getExternalToken())
                .blockingFirst();
        assertTrue(result.getSuccess());
        // The backend's state file must hold exactly one contact_me entry, so another contact-me
        // request in this class would break the count.
        JSONArray sent = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8)).getJSONArray("contact_me");
        assertEquals(1, sent.length());
        assertEquals("p-1", sent.getJSONObject(0).getString("object_id"));
        // The entry must carry account_id 1005, as the backend records it for this login.
        assertEquals(1005, sent.getJSONObject(0).getInt("account_id"));
    }

    @Test
    public void recommendationsFollowTheSessionsTheUserRegisteredFor() throws Exception {
        started();
        // logged in to the app and to the proxy, registered for the opening keynote (s-101)
        Attendees.login("ada@demo26.invalid", "ada-pass");
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        assertTrue(ProxyLogin.as("ada@demo26.invalid", "ada-pass"));
        // Registers for the session whose identifier is "1", with status Registered.
        Registration keynote = new Registration(new ObjectIdentifier(new ObjectType("session", null), "1"), RegistrationStatus.Registered);
        // runBlocking lets Java call the suspending register function, passing the continuation c;
        // the test waits until the registration completes.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                Product.getInstance().getAppComponent(RegistrationComponent.class).getRegistrationService().register(keynote, c));

        List<ApiRecommendation> recommended = Product.getInstance().getAppComponent(RecommendationsAppComponent.class)
                .getApiRegistry()
                .getRecommendations("proxy", Collections.singletonList(new RecommendationObjectType("e", "session")))
                .blockingGet();
        // Ids are sorted as strings, so "12" comes before "8".
        List<String> ids = recommended.stream().map(ApiRecommendation::getObjectId).sorted().collect(Collectors.toList());
        System.out.println("RECOMMENDED " + recommended);
        // the other keynotes: Day Two Keynote (s-201, serial 8) and Closing Panel (s-205, serial 12)
        assertEquals("[12, 8]", ids.toString());
    }

    @Test
    public void aCallRefusedForWantOfTheTokenIsSentAgainWithIt() throws Exception {
        started();
        Attendees.login("ada@demo26.invalid", "ada-pass");
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        // a client with the authenticator and no token interceptor (as ProxyOkHttp's and DefaultEventApi's): the stand-in refuses the first GET
        OkHttpClient client = new EbOkHttp.Builder().withForceHttps().withAuthenticator(Product.getInstance().getAppComponent(UserManager.class)).build();
        Request get = new Request.Builder().url(EbApiEndpoint.getBaseUrl() + "v1/profile/get-data?profile_user_id=1").build();
        // try-with-resources closes the response body.
        try (Response response = client.newCall(get).execute()) {
            assertEquals("GET", response.request().method());
            assertEquals(200, response.code());
        }
    }

    @Test
    public void personalTimesAreListedAfterTheMeetings() throws Exception {
        started();
        assertTrue(ProxyLogin.as("ada@demo26.invalid", "ada-pass"));
        // ProxyProductCustom's meeting adapter when the proxy serves personal times with the meetings
        ProxyMeetingsPTAdapter adapter = new ProxyMeetingsPTAdapter();
        // A one-element array lets the lambda store the result.
        JSONObject[] response = {null};
        ApiRequest request = adapter.createApiRequest();
        request.onJsonObject((ok, r, json) -> response[0] = json);
        request.schedule();
        // If no JSON arrives within 300 idles, response[0] stays null and the parser gets null.
        for (int i = 0; i < 300 && response[0] == null; i++) {
            Screens.idle(100);
        }
        List<Meeting> meetings = adapter.createMeetingParser().parseObject(response[0]);
        List<String> names = meetings.stream().map(Meeting::name).collect(Collectors.toList());
        // Not sorted: the meetings come first and the personal times after them, each in the
        // backend's order.
        assertEquals("[Partnership chat, Speaker briefing, Rehearse the keynote demo, Call the office]", names.toString());
    }
}
