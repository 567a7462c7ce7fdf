/*
 * Runs the schedule database use cases against a BackendStandIn on port 8089. The first test
 * starts from the bundled database, asks the update use case whether the backend has anything
 * newer, then clears the database and starts again so that it is downloaded. Each Kotlin flow is
 * turned into an RxJava Observable and drained by collect, which pumps the Robolectric main looper
 * while it waits. Most checks read only the last state a flow emitted. The second test shows how
 * network permits and an unknown event code end an update in a network error or an HTTP error.
 */
package com.pritelor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.HostDevice;
import com.pritelor.core.network.NetworkAccess;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.FlowExtensionKt;
import com.pritelor.database.data.Database;
import com.pritelor.database.domain.DatabaseUpdateUseCase;
import com.pritelor.database.error.HttpDatabaseUpdateError;
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase;
import com.pritelor.library.feature.AppScreens;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.squareup.sqldelight.db.SqlCursor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

/** The event database at the start (the bundled asset), then its update from the backend. */
@RunWith(AppTestRunner.class)
public class ScheduleDatabaseTest {
    /**
     * One backend serves the whole class: it is started before the first test and closed after the
     * last, so both tests see the same backend state.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/ScheduleDatabaseTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        // @AfterClass runs even when tests fail, so the port is always released for the next class
        // that starts its own backend on 8089.
        backend.close();
    }

    /**
     * Subscribes on the io scheduler so the flow runs off the test thread, and idles the main
     * looper between waits so that work the flow posts there can run. Without the idling, that
     * work would never execute and the wait would run into its deadline. Fails the test unless the
     * stream completed without error, and returns every emitted value in order.
     */
    static <T> List<T> collect(Observable<T> states) {
        TestObserver<T> observer = states.subscribeOn(Schedulers.io()).test();
        long end = System.currentTimeMillis() + 30_000;
        // awaitTerminalEvent blocks up to 50 ms and returns true once the stream has ended, so
        // with the 30 000 ms deadline the looper is idled at most about 600 times before
        // assertComplete fails.
        while (!observer.awaitTerminalEvent(50, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        observer.assertNoErrors().assertComplete();
        return observer.values();
    }

    /**
     * Runs a raw query with no bound arguments and reads the first row's name. It returns null
     * when no row matches, which is how the tests tell whether the opened database holds the
     * expected content.
     */
    static String keynote(Database database) {
        SqlCursor cursor = database.executeQuery(null, "SELECT name FROM event WHERE original_serial = 's-101'", 0, null);
        return cursor.next() ? cursor.getString(0) : null;
    }

    @Test
    public void theBundledDatabaseOpensAtStartAndTheBackendsIsDownloadedWhenNoneIsThere() {
        HostDevice.onWifiWithDiskSpace();
        DatabaseComponent databases = Product.getInstance().getAppComponent(DatabaseComponent.class);
        String event = AppScreens.chooseEvent();
        // chooseEvent sets demo26 only when no event code is set yet, so this also checks that no
        // other event was chosen before this test.
        assertEquals("demo26", event);

        // first start: the bundled asset
        List<ScheduleDatabaseStartupUseCase.State> start = collect(FlowExtensionKt.toObservable(
                databases.createScheduleDatabaseStartupUseCase().openDatabase(
                        new ScheduleDatabaseStartupUseCase.Request(event, null))));
        // Intermediate states may come before Completed, so only the last one is compared, and the
        // whole list goes into the failure message.
        assertEquals(start.toString(), ScheduleDatabaseStartupUseCase.State.Completed.INSTANCE, start.get(start.size() - 1));
        assertEquals("Opening Keynote", keynote(databases.createScheduleDatabaseAccessUseCase().getCurrentDatabase()));

        // the backend has the same version: nothing to update
        List<DatabaseUpdateUseCase.State> update = collect(FlowExtensionKt.toObservable(
                databases.getScheduleDatabaseUpdateUseCase().updateDatabase(
                        new DatabaseUpdateUseCase.Request(event, null, true))));
        // The update request passes a null network request, which gets past the network check here
        // on the Wi-Fi host set up above. The second test, which makes no such call, gets
        // IsRoaming for the same null request.
        assertTrue(update.toString(), update.get(update.size() - 1).isSkipped());

        // without a database, the start asked to update (the Loader's retry) downloads the backend's
        collect(FlowExtensionKt.toObservable(databases.createScheduleDatabaseAccessUseCase().clear()));
        // This null is the precondition for the startup below: with no current database, there is
        // nothing to reopen.
        assertNull(databases.createScheduleDatabaseAccessUseCase().getCurrentDatabase());
        // start is reassigned, so the checks below see only the states of this second run.
        start = collect(FlowExtensionKt.toObservable(
                databases.createScheduleDatabaseStartupUseCase().openDatabase(new ScheduleDatabaseStartupUseCase.Request(
                        event, new NetworkAccess.Request(NetworkAccess.Type.ANY, Collections.emptySet())))));
        // Besides Completed at the end, the anyMatch below needs at least one Downloading state,
        // anywhere in the list, whose progress total is above zero.
        assertEquals(start.toString(), ScheduleDatabaseStartupUseCase.State.Completed.INSTANCE, start.get(start.size() - 1));
        // the Loader shows the download's progress
        assertTrue(start.toString(), start.stream().anyMatch(s -> s instanceof ScheduleDatabaseStartupUseCase.State.Downloading
                && ((ScheduleDatabaseStartupUseCase.State.Downloading) s).getProgress().getTotal() > 0));
        // The database is fetched again from the access use case, because the one opened earlier
        // was cleared.
        Database database = databases.createScheduleDatabaseAccessUseCase().getCurrentDatabase();
        // The version is compared through toString, so the check does not depend on the version's
        // type.
        assertEquals("1", database.getCurrentVersion().toString());
        assertEquals("Opening Keynote", keynote(database));
    }

    /**
     * Runs one update request through collect and returns only its last state, which carries the
     * outcome: a skip, a network error or an error. The test fails if the flow errors or does not
     * complete within collect's 30 s.
     */
    static DatabaseUpdateUseCase.State lastUpdateState(DatabaseComponent databases, DatabaseUpdateUseCase.Request request) {
        List<DatabaseUpdateUseCase.State> states = collect(FlowExtensionKt.toObservable(
                databases.getScheduleDatabaseUpdateUseCase().updateDatabase(request)));
        return states.get(states.size() - 1);
    }

    @Test
    public void anUpdateNeedsAPermittedNetworkAndAnEventTheBackendKnows() {
        DatabaseComponent databases = Product.getInstance().getAppComponent(DatabaseComponent.class);

        // the host's network is a roaming cellular one: refused until the user permits roaming
        DatabaseUpdateUseCase.State state = lastUpdateState(databases, new DatabaseUpdateUseCase.Request("no-such-event", null, true));
        // A refusal by the network check shows in getNetworkError, kept apart from getError, which
        // the next case reads.
        assertTrue(state.toString(), state.getNetworkError() instanceof NetworkAccess.Result.Error.IsRoaming);

        // permitted: the backend has no database for that event
        state = lastUpdateState(databases, new DatabaseUpdateUseCase.Request("no-such-event", new NetworkAccess.Request(
                NetworkAccess.Type.ANY, new HashSet<>(Arrays.asList(NetworkAccess.Permit.Roaming, NetworkAccess.Permit.Metered))), true));
        // With both Roaming and Metered permitted, the network check passes and the backend
        // answers. A 404 status for an event code it does not know turns into an
        // HttpDatabaseUpdateError.
        assertTrue(state.toString(), state.getError() instanceof HttpDatabaseUpdateError);
        assertEquals(404, ((HttpDatabaseUpdateError) state.getError()).getStatusCode());

        // a wifi-only request on a cellular network
        state = lastUpdateState(databases, new DatabaseUpdateUseCase.Request("demo26", new NetworkAccess.Request(
                NetworkAccess.Type.WIFI, Collections.emptySet()), true));
        // demo26 is the event the first test downloaded, so the refusal here comes from the WIFI
        // type on a cellular network alone.
        assertTrue(state.toString(), state.getNetworkError() instanceof NetworkAccess.Result.Error.NoWifi);
    }
}
