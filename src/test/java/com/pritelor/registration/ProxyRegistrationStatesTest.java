/*
 * Runs session registration against a backend on port 8089 that lives for the whole class. Each
 * call first logs in as an attendee through ProxyLogin, then uses the app's RegistrationService.
 * The first test fills a two-seat session, expects the third attendee to be waitlisted, cancels
 * one seat, and expects the waitlisted attendee's fetched registrations to show the session as
 * registered. The second test takes the registration lock through a RegistrationUseCase subclass,
 * expects a conflict resolve to fail with LockedRegistrationsException, and checks that the lock
 * is still held afterwards. Suspending Kotlin calls are run to completion from Java through a
 * runBlocking helper.
 */
package com.pritelor.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.core.model.Product;
import com.pritelor.proxy.ProxyLogin;
import com.pritelor.registration.api.ConflictingRegistrations;
import com.pritelor.registration.api.LockedRegistrationsException;
import com.pritelor.registration.api.Registration;
import com.pritelor.registration.api.RegistrationService;
import com.pritelor.registration.api.RegistrationStatus;
import com.pritelor.registration.feature.domain.RegistrationUseCase;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;

import java.io.File;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Registering for a session through the service RegistrationModule sets up (ProxyRegistrationService):
 * a session with two seats (s-204) waitlists the third attendee, and a cancellation moves the waitlist up.
 */
@RunWith(AppTestRunner.class)
public class ProxyRegistrationStatesTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // One backend is started before any test in the class runs and closed after the last one.
        backend = BackendStandIn.start(8089, new File("target/ProxyRegistrationStatesTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aFullSessionWaitlistsAndACancellationMovesTheWaitlistUp() throws Exception {
        Screens.open("/schedule"); // the event database is in place
        // The same request, asking for Registered status on session 11, is sent as each attendee
        // in turn; the service's reply carries the resulting status.
        Registration workshop = new Registration(new ObjectIdentifier(new ObjectType("session", null), "11"), RegistrationStatus.Registered);

        assertEquals(RegistrationStatus.Registered, registerAs("ada@demo26.invalid", "ada-pass", workshop).getStatus());
        assertEquals(RegistrationStatus.Registered, registerAs("emil@demo26.invalid", "emil-pass", workshop).getStatus());
        // With both seats taken, the third request comes back WaitListed rather than Registered.
        assertEquals(RegistrationStatus.WaitListed, registerAs("farah@demo26.invalid", "farah-pass", workshop).getStatus());

        // A cancellation is a registration of the same object with NotRegistered status.
        Registration cancel = new Registration(workshop.getObjectIdentifier(), RegistrationStatus.NotRegistered);
        assertEquals(RegistrationStatus.NotRegistered, registerAs("ada@demo26.invalid", "ada-pass", cancel).getStatus());

        // Logging in as the waitlisted attendee makes the next fetch return that attendee's
        // registrations.
        assertTrue(ProxyLogin.as("farah@demo26.invalid", "farah-pass"));
        List<Registration> farahs = await(c -> service().fetchRegistrations(c));
        // Exactly one registration, for session 11, is now Registered: the freed seat went to the
        // waitlisted attendee.
        assertEquals(1, farahs.size());
        assertEquals("11", farahs.get(0).getObjectIdentifier().getId());
        assertEquals(RegistrationStatus.Registered, farahs.get(0).getStatus());
    }

    @Test
    public void aConflictResolveThatFindsTheLockTakenLeavesItWithItsHolder() throws Exception {
        RegistrationComponent component = Product.getInstance().getAppComponent(RegistrationComponent.class);
        LockingUseCase useCase = new LockingUseCase(component);
        // Taking the lock here plays the part of another update already in progress.
        assertTrue(useCase.lock()); // another update holds the lock
        Registration workshop = new Registration(new ObjectIdentifier(new ObjectType("session", null), "11"), RegistrationStatus.Registered);
        try {
            // updateConflictingValues runs while the lock is held and must throw; if it returns,
            // the next line fails the test.
            await(c -> useCase.updateConflictingValues(new ConflictingRegistrations(Collections.singletonList(workshop), Collections.emptyList()), c));
            throw new AssertionError("resolved while locked");
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof LockedRegistrationsException);
        }
        // A second lock attempt returns false while the first holder still has it. unlock is
        // called in either case so the lock is not left held after the test.
        boolean freed = useCase.lock();
        useCase.unlock();
        assertFalse("the failed resolve released the other update's lock", freed);
    }

    /** Reaches the lock that every RegistrationUseCase shares. */
    private static class LockingUseCase extends RegistrationUseCase {
        LockingUseCase(RegistrationComponent component) {
            // Passes the component's repository, conflict checker, action config and semantics,
            // with a lambda that returns true as the second argument.
            super(component.getRegistrationRepository(), () -> true, component.createConflictChecker(),
                    component.createActionConfig(), component.createSemantics());
        }

        boolean lock() throws InterruptedException {
            // lockRegistrations is a suspend method reached by method reference; its Boolean
            // result is whether the lock was taken.
            return ProxyRegistrationStatesTest.<Boolean>await(this::lockRegistrations);
        }

        void unlock() throws InterruptedException {
            ProxyRegistrationStatesTest.<Unit>await(this::unlockRegistrations);
        }
    }

    private static Registration registerAs(String user, String password, Registration registration) throws Exception {
        // Each registration logs in first, so the service call runs as that user; a failed login
        // stops the test before anything is registered.
        assertTrue(ProxyLogin.as(user, password));
        return await(c -> service().register(registration, c));
    }

    private static RegistrationService service() {
        return Product.getInstance().getAppComponent(RegistrationComponent.class).getRegistrationService();
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        // runBlocking runs the suspend call on the current thread and returns its result, and
        // exceptions from the call propagate. The lambda passes runBlocking's continuation to the
        // call, and the unchecked cast fits it to T.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke((Continuation<? super T>) c));
    }
}
