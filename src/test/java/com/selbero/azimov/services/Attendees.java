package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.auth.authentication.Authenticator;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.TestObserver;


/** Not a test: opens the app on a route, logs an attendee in as the login dialog does (Authenticator.login) and waits for the app's threads. */
public final class Attendees {
    private Attendees() {
    }

    /**
     * Opens the route in the main activity as Screens does (the Loader's model and database steps, then
     * DualPanelActivity; the Loader itself can't start while store4's run-time jars are missing).
     */
    public static FragmentActivity open(String route) throws Exception {
        // a new process, as on a device: drop the preference stores and attendee/favourite APIs that an
        // earlier test's Application left in the app's static singletons (this JVM runs every test)
        PrefsGlobal.reset();
        Prefs.reset();
        AttendeeApi.clearInstances();
        FavoriteSyncApi.reset();
        return Screens.open(route);
    }

    /** Logs in through the product's AttendeeApi; returns the result the login dialog gets. */
    public static Boolean login(String user, String password) throws Exception {
        TestObserver<Boolean> result = ((Authenticator) AttendeeApi.getInstance()).login(user, password).test();
        for (int i = 0; i < 300 && !result.awaitTerminalEvent(10, TimeUnit.MILLISECONDS); i++) {
            Screens.idle(50);
        }
        result.assertComplete();
        return result.values().get(0);
    }

    /** Opens the schedule, logs ada in and waits for the sync of all her data to bring the attendee list (AttendeeApi.syncIfDue on resume); returns the main screen. */
    public static FragmentActivity signInAda() throws Exception {
        FragmentActivity main = open("/schedule");
        assertEquals(Boolean.TRUE, login("ada@demo26.invalid", "ada-pass"));
        AttendeeApi.getInstance().refresh(main, null);
        assertTrue("no attendee database", waitFor(() -> AttendeeApi.getInstance().hasDatabaseAttendee()));
        return main;
    }

    /** Lets the app run until the condition holds (at most ~15 s); returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Screens.idle(100);
        }
        return condition.getAsBoolean();
    }
}
