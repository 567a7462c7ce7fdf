/*
 * Edits the logged-in attendee's job title through AttendeeApi.updateProfile and waits for the
 * callback to confirm it. Then it runs AuxAttendeeSyncApi for attendee "1". It polls the user
 * database's aux_attendee_data table until the title appears. The sync runs only after the update
 * has answered, so it can bring back the new value.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.userData.UserData;

import java.io.File;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** An attendee's profile edit reaches the backend; the attendee's details then sync it back as auxiliary attendee data. */
@RunWith(AppTestRunner.class)
public class AuxAttendeeSyncTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/AuxAttendeeSyncTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aProfileEditComesBackAsTheAttendeesData() throws Exception {
        Attendees.open("/schedule");
        assertEquals(Boolean.TRUE, Attendees.login("ada@demo26.invalid", "ada-pass"));

        // Holds the callback's result; null until the update has answered, and waitFor polls on
        // that.
        Boolean[] updated = new Boolean[1];
        AttendeeApi.getInstance().updateProfile(Collections.singletonMap("job_title", "CTO and founder"), null, s -> updated[0] = s);
        assertTrue(Attendees.waitFor(() -> updated[0] != null));
        assertEquals(Boolean.TRUE, updated[0]);

        // as DetailsControllerImpl syncs an attendee's details (Ada is attendee 1)
        new AuxAttendeeSyncApi("1").sync();
        // jobTitle gives null until a row exists, so waitFor polls until the sync has written it.
        assertTrue("no aux data came", Attendees.waitFor(() -> jobTitle() != null));
        assertEquals("CTO and founder", jobTitle());
    }

    /**
     * Reads the first matching row from the user-data database; an empty result gives null, and
     * try-with-resources closes the cursor either way.
     */
    private static String jobTitle() {
        try (Cursor c = UserData.getInstance().getDatabase().rawQuery(
                "SELECT value FROM aux_attendee_data WHERE serial_ref = '1' AND key = 'job_title'", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
