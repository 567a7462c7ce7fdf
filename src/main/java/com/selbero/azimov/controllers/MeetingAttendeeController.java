package com.selbero.azimov.controllers;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.MeetingAttendee;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 *  Controller is responsible to load and save the meeting attendee
 */
public class MeetingAttendeeController {

    // The list of attendees
    private List<MeetingAttendee>  attendees    = new ArrayList<>();
    // Have attendees been loaded
    private boolean                loaded       = false;

    // The link meeting
    private String                 meetingSerial = "-1";

    /**
     * Quick constructor
     */
    public MeetingAttendeeController (final String meetingSerial) {
        // The constructor always overwrites the "-1" default.
        this.meetingSerial = meetingSerial;
    }

    /**
     * Saves a link between the given attendee and the current meeting
     * @param attendee to save the link
     */
    private void saveLink(final MeetingAttendee attendee) {
        final ContentValues cv;

        // Create content values
        cv = new ContentValues();
        cv.put("attendee_serial", attendee.getSerial());
        cv.put("meeting_serial", meetingSerial);

        // Replace on conflict
        UserData.getInstance().getDatabase().insertWithOnConflict("meeting_attendee_links", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Loads the attendees linked to this meeting
     */
    private void loadAttendees() {

        // Only once
        if(loaded) return;

        // Get cursor
        final Cursor cursor;

        // Create cursor
        cursor = UserData.getInstance().getDatabase().rawQuery("SELECT " + DatabaseUtil.joinEnumNames(EnumSet.allOf(MeetingAttendee.Columns.class))
                + " FROM meeting_attendee"
                + " JOIN meeting_attendee_links on attendee_serial = " + MeetingAttendee.Columns.serial
                 + " WHERE meeting_serial = ?",
                new String[]{meetingSerial});

        // Rows are appended after anything added through addAttendee before the first load. loaded
        // is set even when there are zero rows, so the query never runs twice.
        while (cursor.moveToNext()) {
            attendees.add(new MeetingAttendee(cursor));
        }

        // Close
        cursor.close();

        // Loaded
        loaded = true;
    }

    /**
     * Add the given attendee
     * @param attendee attendee to add to this meeting
     */
    public void addAttendee(final MeetingAttendee attendee) {
        // Adding does not trigger a load.
        attendees.add(attendee);
    }

    /**
     * @return the names of the attendees
     */
    public String getAttendeeNames() {

        // Make sure we have loaded
        loadAttendees();

        // Create names
        final StringBuilder builder = new StringBuilder();

        // Add names
        for (final MeetingAttendee attendee : attendees) {
            // Every name, including the last, ends with a newline. No attendees gives an empty
            // string.
            builder.append(attendee.getFirstName() + " " + attendee.getLastName());
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * @return attendees loaded
     */
    public List<MeetingAttendee> getAttendees() {
        loadAttendees();
        // The live list is returned, so a caller's changes affect what saveAll stores.
        return attendees;
    }

    /**
     * @return true to indicate that we have attendees
     */
    public boolean hasAttendees() {
        // This does not load, so stored attendees count only after getAttendees or
        // getAttendeeNames has run.
        return !attendees.isEmpty();
    }

    /**
     * Stores the attendees and their relation with the current meeting
     */
    public void saveAll() {
        for (final MeetingAttendee attendee : attendees) {
            // The attendee row is saved before its link row.
            attendee.save();
            saveLink(attendee);
        }
    }
}
