package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.userData.UserData;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Represents an attendee for a meeting.
 */
public class MeetingAttendee {

    /**
     * Ordinals are used as cursor indices. load() builds its column list in this same order.
     */
    public enum Columns {

        first_name,
        last_name,
        serial
    }

    /**
     * The serial column is an INTEGER PRIMARY KEY, so the stored numeric text becomes the row id.
     */
    public static final String createTableSql
            = "CREATE TABLE meeting_attendee ("
            + Columns.first_name + " text, "
            + Columns.last_name + " text,"
            + Columns.serial + " integer PRIMARY KEY)";

    // The first name
    private String firstName = "";

    // The last name of the attendee...
    private String lastName = "";

    // The serial of the attendee
    private String serial = "-1";

    // Are we loaded
    private boolean loaded = false;

    /**
     * The cursor must list columns in Columns order.
     */
    public MeetingAttendee(Cursor c) {
        firstName = c.getString(Columns.first_name.ordinal());
        lastName = c.getString(Columns.last_name.ordinal());
        serial = c.getString(Columns.serial.ordinal());
    }

    /**
     * Computes a serial above every stored one, so no other attendee's row is replaced
     */
    private String computeSerial() {
        Cursor c = getDatabase().rawQuery("SELECT IFNULL(MAX(" + Columns.serial + "), 0) + 1 FROM meeting_attendee", null);
        try {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    /**
     * @return The opened database
     */
    private SQLiteDatabase getDatabase() {
        return UserData.getInstance().getDatabase();
    }

    /**
     * Loads the stored names of this attendee once
     */
    private void load() {

        // Do we need to load again?
        if (loaded) {
            return;
        }

        // Build the columns
        Columns cols[] = Columns.values();
        String columnNames[] = new String[cols.length];

        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = cols[i].name();
        }

        // Select the attendee
        Cursor c = getDatabase().query("meeting_attendee", columnNames, Columns.serial + " = ?", new String[] { serial },
                null, null, null);

        try {
            // Copy the stored names, if any
            if (c.moveToNext()) {
                lastName = c.getString(Columns.last_name.ordinal());
                firstName = c.getString(Columns.first_name.ordinal());
            }

            loaded = true;
        } finally {
            c.close();
        }
    }

    /**
     * @return The loaded {@link #firstName}
     */
    public String getFirstName() {
        load();
        return firstName;
    }

    /**
     * @return The loaded {@link #lastName}
     */
    public String getLastName() {
        load();
        return lastName;
    }

    /**
     * @return serial
     */
    public String getSerial() {
        return serial;
    }

    /**
     * Method to save the current attendee
     */
    public boolean save() {

        ContentValues cv = new ContentValues();

        cv.put(Columns.first_name.name(), firstName);
        cv.put(Columns.last_name.name(), lastName);

        // Ensure valid serial
        if ("-1".equals(serial)) {
            serial = computeSerial();
        }

        cv.put(Columns.serial.name(), serial);

        // An existing row with the same serial is replaced.
        long id = getDatabase().insertWithOnConflict(
                "meeting_attendee",
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE
        );

        // The returned row id equals the serial; -1 signals that the insert failed.
        return id != -1;
    }
}
