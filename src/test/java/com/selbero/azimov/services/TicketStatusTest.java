package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The main screen's resume refreshes the ticket statuses from the backend: sessions with tickets get one, which their rows show. */
@RunWith(AppTestRunner.class)
public class TicketStatusTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/TicketStatusTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void ticketedSessionsGetTheirStatus() throws Exception {
        Attendees.open("/schedule");
        assertTrue("no ticket status came", Attendees.waitFor(() -> TicketApi.getInstance().getStatus("s-107") != null));
        assertEquals("http://127.0.0.1:8089/tickets/s-107", TicketApi.getInstance().getStatus("s-107").url);
        assertNull(TicketApi.getInstance().getStatus("s-101"));
        // the session's row (an exhibitor's sessions) shows its status under its name: its seats are on sale
        Screens.close();
        String shown = Screens.shows("/index/5", Fragment.class, "Evening Reception", "On sale");
        assertEquals(shown, 1, shown.split("Evening Reception", -1).length - 1);
    }
}
