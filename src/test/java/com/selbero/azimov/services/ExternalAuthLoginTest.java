package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.model.Product;
import com.pritelor.virtualevents.EBVirtualEventsAttendeeApi;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The external-auth login (AttendeeApiWithExternalAuth, as ProductCustom makes it for the "eventbase"
 * auth source): the external login (the proxy) gives a user and token, with which the app then logs in
 * to the event platform.
 */
@RunWith(AppTestRunner.class)
public class ExternalAuthLoginTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/ExternalAuthLoginTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theExternalLoginThenThePlatformLogin() throws Exception {
        Attendees.open("/schedule");
        EBVirtualEventsAttendeeApi api = new EBVirtualEventsAttendeeApi(Product.getInstance());
        Boolean[] result = new Boolean[1];
        api.login("farah@demo26.invalid", "farah-pass").subscribe(ok -> result[0] = ok);
        assertTrue(Attendees.waitFor(() -> result[0] != null));
        assertEquals(Boolean.TRUE, result[0]);
        // logged in needs both: the platform's token and the external user
        assertTrue(api.isLoggedIn());
        assertEquals("1006", Sync.getExternalUserId());
        assertEquals("Farah", Sync.getUserData("first_name"));
    }
}
