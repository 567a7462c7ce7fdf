/*
 * Checks link routing through the RouterComponent, with a backend running for the class. navigate
 * gives a link to the component with an empty parameter map and a callback that stores the final
 * RoutingContext. It then pumps the main looper until the callback fires or 20 seconds pass. A
 * link to /about should finish with an About_Fragment in the context's data. Links to an
 * unregistered path or an unmatched host should fail with RouteMatchNotFoundException, and an
 * event link to an unknown event should fail with the EventDoesNotExist cause.
 */
package com.pritelor.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.Product;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.router.data.RoutingState;
import com.pritelor.router.error.PipelineStageFailureCause;
import com.pritelor.router.error.RouteMatchNotFoundException;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.About_Fragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/** Links through the app's router: matchers, scopes, pipeline stages and route action down to a screen's fragment. */
@RunWith(AppTestRunner.class)
public class RouterComponentTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/RouterComponentTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    static RoutingContext navigate(String link) throws InterruptedException {
        AtomicReference<RoutingContext> result = new AtomicReference<>();
        Product.getInstance().getAppComponent(RouterComponent.class)
                .navigate(link, new HashMap<>(), context -> {
                    result.set(context);
                    return Unit.INSTANCE;
                });
        // The deadline is wall-clock time. Each pass runs pending main-looper tasks, then sleeps
        // 20 ms so work on other threads can move on.
        long end = System.currentTimeMillis() + 20_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A null result at the deadline fails the test, with the link as the message.
        assertNotNull(link, result.get());
        return result.get();
    }

    static Throwable failure(RoutingContext context) {
        // Only a Failed state carries an error; any other state fails the test with the state
        // printed.
        assertTrue(context.getState().toString(), context.getState() instanceof RoutingState.Failed);
        return ((RoutingState.Failed) context.getState()).getError();
    }

    @Test
    public void aLinkIsRoutedToItsScreensFragment() throws Exception {
        RoutingContext routed = navigate("azimov:///about");
        // Finished is a singleton, so comparing with INSTANCE is the check.
        assertEquals(routed.getState().toString(), RoutingState.Finished.INSTANCE, routed.getState());
        assertTrue(routed.getData().get("fragment") instanceof About_Fragment);
    }

    @Test
    public void linksToNoScreenOrToAnUnknownEventFail() throws Exception {
        // a path no screen is registered for
        assertTrue(failure(navigate("azimov:///no_such_screen")) instanceof RouteMatchNotFoundException);
        // a host no router matches
        assertTrue(failure(navigate("azimov://elsewhere/about")) instanceof RouteMatchNotFoundException);
        // an event link: the pipeline looks the event up in the event guide (the backend's)
        assertSame(PipelineStageFailureCause.EventDoesNotExist.INSTANCE,
                failure(navigate("azimov://event/no-such-event/about")).getCause());
    }
}
