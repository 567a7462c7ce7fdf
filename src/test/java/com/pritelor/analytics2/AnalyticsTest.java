/*
 * Checks the analytics fan-out with a recording AnalyticsService registered on the app's
 * AnalyticsManager, driven by real use cases. serviceReceiving resets the config switches,
 * registers the recorder, starts the manager and returns the list the recorder appends to. Each
 * test then drives terms acceptance, a screen view or identification, waits with await until
 * enough entries arrive, and reads what arrived. Both tests share the app's component, which is
 * why each resets the switches before registering its own recorder.
 */
package com.pritelor.analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.pritelor.analytics2.data.AnalyticsService;
import com.pritelor.analytics2.data.Event;
import com.pritelor.analytics2.data.Group;
import com.pritelor.analytics2.data.Screen;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.User;
import com.pritelor.screen.tos.TosComponent;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.fragments.analytics.SettingsScreenView;
import com.selbero.azimov.pojo.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events, screen views and the user's identity go from the app's use cases through the
 * AnalyticsManager to every analytics service registered with it (Firebase, Segment, Airship and
 * here one more that notes what it is handed).
 */
@RunWith(AppTestRunner.class)
public class AnalyticsTest {

    /** Registers a service that notes what the manager hands it, and starts the manager. */
    static List<Object> serviceReceiving(AnalyticsComponent analytics) {
        // analytics on, not anonymous (the defaults; another test may have switched them)
        analytics.getConfig().setEnabled(true);
        analytics.getConfig().setAnonymous(false);
        // CopyOnWriteArrayList lets the service's callbacks append while the test iterates and
        // streams the list, whichever thread calls in.
        List<Object> received = new CopyOnWriteArrayList<>();
        analytics.getAnalyticsManager().register(new AnalyticsService() {
            public void start() { }
            public void stop() { }
            public void trackScreen(Screen screen) { received.add(screen); }
            public void trackEvent(Event event) { received.add(event); }
            public void identifyGroup(Group group) { received.add(group); }
            // A null user is recorded as the string "nobody", so anonymous identification shows up
            // as a countable entry of its own.
            public void identifyUser(User user) { received.add(user == null ? "nobody" : user); }
            // A reset is recorded as the string "reset", which the anonymous test looks for.
            public void reset() { received.add("reset"); }
        });
        // The manager is started only after registration, so the recorder is in place for
        // everything sent afterwards.
        analytics.getAnalyticsManager().start();
        return received;
    }

    /**
     * Up to 100 rounds of idling the main looper and sleeping 20 ms, about 2 s. It returns early
     * once count entries are in and returns silently on timeout, so each caller asserts the size
     * itself.
     */
    static void await(List<Object> received, int count) throws InterruptedException {
        for (int i = 0; i < 100 && received.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void eventsScreenViewsAndIdentifyReachTheServices() throws Exception {
        AnalyticsComponent analytics = Product.getInstance().getAppComponent(AnalyticsComponent.class);
        List<Object> received = serviceReceiving(analytics);

        Product.getInstance().getScreenComponent(TosComponent.class).createUseCase()
                .agreeToTermsOfService(Uri.parse("file:///android_asset/terms_of_service/index.html"));
        ScreenViewUtil.trackScreenView(new SettingsScreenView(new Nav(Uri.parse("/settings"))));
        User user = new User(7L, null, Collections.emptyList(), Collections.emptySet());
        analytics.getIdentifyUseCase().identify(user);

        // Three entries are expected: the terms acceptance event, the settings screen and the
        // identified user.
        await(received, 3);
        assertEquals(received.toString(), 3, received.size());
        // findFirst().get() throws when no entry of that kind arrived, failing the test there.
        Event event = (Event) received.stream().filter(o -> o instanceof Event).findFirst().get();
        assertEquals("tos_accepted.v1", event.getName());
        Screen screen = (Screen) received.stream().filter(o -> o instanceof Screen).findFirst().get();
        assertEquals("settings", screen.getName());
        assertEquals(user, received.stream().filter(o -> o instanceof User).findFirst().get());
    }

    @Test
    public void anonymousModeIdentifiesNobodyAndTurnedOffSendsNothing() throws Exception {
        AnalyticsComponent analytics = Product.getInstance().getAppComponent(AnalyticsComponent.class);
        List<Object> received = serviceReceiving(analytics);

        // the settings screen's switches
        analytics.getAnalyticsUseCase().setAnonymous(true);
        // With anonymous mode on, identifying a user must yield exactly a reset and a null user,
        // recorded as "reset" and "nobody".
        analytics.getIdentifyUseCase().identify(new User(7L, null, Collections.emptyList(), Collections.emptySet()));
        await(received, 2);
        assertEquals(received.toString(), 2, received.size());
        assertTrue(received.contains("reset") && received.contains("nobody"));

        // After stop, the same terms acceptance and screen view are sent again, but they must
        // reach no service.
        analytics.getAnalyticsUseCase().stop();
        Product.getInstance().getScreenComponent(TosComponent.class).createUseCase()
                .agreeToTermsOfService(Uri.parse("file:///android_asset/terms_of_service/index.html"));
        ScreenViewUtil.trackScreenView(new SettingsScreenView(new Nav(Uri.parse("/settings"))));
        // Waiting for a third entry that should never come uses the full 2 s, then the size must
        // still be 2.
        await(received, 3);
        assertEquals(received.toString(), 2, received.size());
    }
}
