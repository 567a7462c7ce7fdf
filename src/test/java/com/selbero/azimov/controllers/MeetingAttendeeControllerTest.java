/*
 * Saves two new attendees to one meeting through a `MeetingAttendeeController` and reads them back
 * through a second controller built with the same "7". The rows come from an in-memory
 * `MatrixCursor` with the columns `MeetingAttendee` reads.
 */
package com.selbero.azimov.controllers;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.model.MeetingAttendee;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A meeting's attendees, saved to the user database with their links to the meeting and read back. */
@RunWith(AppTestRunner.class)
public class MeetingAttendeeControllerTest {

    @Test
    public void twoNewAttendeesWhoseNamesRunTogetherAlikeAreBothKept() {
        MatrixCursor names = new MatrixCursor(new String[]{"first_name", "last_name", "serial"});
        // "Ann"+"Lee" and "AnnL"+"ee" both join to "AnnLee", so both rows are kept only if the
        // attendees are told apart by first and last name separately.
        names.addRow(new Object[]{"Ann", "Lee", "-1"});
        names.addRow(new Object[]{"AnnL", "ee", "-1"});
        MeetingAttendeeController meeting = new MeetingAttendeeController("7");
        while (names.moveToNext()) {
            meeting.addAttendee(new MeetingAttendee(names));
        }
        meeting.saveAll();
        // The expected text lists each attendee as "first last" followed by a newline, in the
        // order they were added.
        assertEquals("Ann Lee\nAnnL ee\n", new MeetingAttendeeController("7").getAttendeeNames());
    }
}
