package com.pritelor.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.core.model.Product;
import com.pritelor.proxy.ProxyLogin;
import com.pritelor.registration.api.Registration;
import com.pritelor.registration.api.RegistrationService;
import com.pritelor.registration.api.RegistrationStatus;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;

import java.io.File;
import java.util.List;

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
        backend = BackendStandIn.start(8089, new File("target/ProxyRegistrationStatesTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aFullSessionWaitlistsAndACancellationMovesTheWaitlistUp() throws Exception {
        Screens.open("/schedule"); // the event database is in place
        Registration workshop = new Registration(new ObjectIdentifier(new ObjectType("session", null), "11"), RegistrationStatus.Registered);

        assertEquals(RegistrationStatus.Registered, registerAs("ada@demo26.invalid", "ada-pass", workshop).getStatus());
        assertEquals(RegistrationStatus.Registered, registerAs("emil@demo26.invalid", "emil-pass", workshop).getStatus());
        assertEquals(RegistrationStatus.WaitListed, registerAs("farah@demo26.invalid", "farah-pass", workshop).getStatus());

        Registration cancel = new Registration(workshop.getObjectIdentifier(), RegistrationStatus.NotRegistered);
        assertEquals(RegistrationStatus.NotRegistered, registerAs("ada@demo26.invalid", "ada-pass", cancel).getStatus());

        assertTrue(ProxyLogin.as("farah@demo26.invalid", "farah-pass"));
        List<Registration> farahs = await(c -> service().fetchRegistrations(c));
        assertEquals(1, farahs.size());
        assertEquals("11", farahs.get(0).getObjectIdentifier().getId());
        assertEquals(RegistrationStatus.Registered, farahs.get(0).getStatus());
    }

    private static Registration registerAs(String user, String password, Registration registration) throws Exception {
        assertTrue(ProxyLogin.as(user, password));
        return await(c -> service().register(registration, c));
    }

    private static RegistrationService service() {
        return Product.getInstance().getAppComponent(RegistrationComponent.class).getRegistrationService();
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke((Continuation<? super T>) c));
    }
}
