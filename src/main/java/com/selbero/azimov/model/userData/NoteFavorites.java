/*
 * Keeps the user's notes and ratings on events, event types, attendees and venues in the
 * "NoteFavorites" table of the user database, with one row per type, serial and pid. saveNote
 * handles local edits and posts OnNoteChanged to the bus. saveNoteWithTimestamp writes notes that
 * arrive from outside with synchronised=1, and getUnsynchronisedNotesCursor with
 * markNotesSynchronised drives the upload. The listing helpers pass serial lists filtered by type
 * to loaders of other model classes. getNotesCursor builds a UNION query over the notes together
 * with lookups in the content database, and shareAllNotes and shareNotes format notes into an
 * email.
 */
package com.selbero.azimov.model.userData;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A {@link UserDataBase} model that allows you to store notes for objects.
 */
public class NoteFavorites extends UserDataBase {
    /**
     * Plain value holder for one note. The defaults stay in place for fields a caller never fills,
     * such as timestamp in shareAllNotes.
     */
    public static class Note {
        public String type = "";
        public long serial = -1;
        public String note = "";
        public float rating = 0;
        public Date timestamp;

        @Override
        public String toString() {
            // Math.min keeps substring in range, so a note "hi" prints whole and a longer note is
            // cut to its first 15 characters.
            return type + " " + serial + " " +
                    DateUtil.formatUtcDateTime(timestamp) + " " +
                    note.substring(0, Math.min(note.length(), 15));
        }
    }

    /**
     * Posted when a note was saved.
     */
    public static class OnNoteChanged {

    }


    /**
     * Gets a note object for the given note.
     */
    public static Note findNote(String type, long serial) {
        // "type IS ?" compares like "=", but it would also match a NULL type. Only the first
        // matching row is read.
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        Cursor cursor = db.query("NoteFavorites", new String[]{
                        "note", "rating", "timestamp"
                }, "pid = ? AND type IS ? AND serial = ?",
                new String[]{
                        getPid(), type, String.valueOf(serial)
                }, null, null, null);

        // Stays null when no row matches; saveNote and saveNoteWithTimestamp test this to choose
        // between insert and update.
        Note note = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                note = new Note();
                note.type = type;
                note.serial = serial;
                note.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
                note.rating = cursor.getFloat(cursor.getColumnIndexOrThrow("rating"));
                // The stored timestamp is a UTC string, written by DateUtil.formatUtcDateTime in
                // saveNote and saveNoteWithTimestamp.
                note.timestamp = DateUtil.parseUtcDateTime(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
            }
            cursor.close();
        }

        return note;
    }

    /**
     * Save a note for the given object.
     */
    public static void saveNote(String type, long serial, String note, float rating) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        // Without a database the method only logs and returns, so no change event is posted.
        if (db == null) {
            Log.verbose("NoteFavorites", "Error Opening Database");
            return;
        }

        if (note == null) {
            note = "";
        }

        // Trimming makes a note of only whitespace count as empty in the insert check below.
        note = note.trim();
        Note existingNote = findNote(type, serial);
        boolean changed = false;
        if (existingNote == null) {
            // A new row is created only when there is text or a positive rating, so a blank note
            // with rating 0 stores nothing. This insert sets neither synchronised nor timestamp.
            if (!TextUtils.isEmpty(note) || rating > 0) {
                // Insert
                ContentValues values = new ContentValues();
                values.put("type", type);
                values.put("serial", serial);
                values.put("pid", getPid());
                values.put("note", note);
                values.put("rating", rating);
                values.put("active", 1);

                try {
                    db.insert("NoteFavorites", null, values);
                    changed = true;
                } catch (SQLException e) {
                    Log.verbose("NoteFavorites", "saveEditedNote: " + e.getMessage());
                }
            }
        } else {
            // Update
            ContentValues values = new ContentValues();
            // An existing row is always updated, even with a blank note and rating 0. It then
            // stays active=1, but the list queries require text or a positive rating, so it drops
            // out of them.
            values.put("note", note);
            values.put("rating", rating);
            // Resetting synchronised to 0 puts the edit into getUnsynchronisedNotesCursor for
            // upload.
            values.put("synchronised", 0);
            values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
            values.put("active", 1);

            try {
                int effectRows = db.update("NoteFavorites", values, "pid = ? AND type IS ? AND serial = ?",
                        new String[]{
                                getPid(), type, String.valueOf(serial)
                        });

                Log.verbose("NoteFavorites", "Update status " + effectRows);

                // Marked as changed even when the update affected 0 rows; only an exception
                // prevents the event.
                changed = true;
            } catch (IllegalStateException | SQLException e) {
                Log.verbose("NoteFavorites", "saveEditedNote: " + e.getMessage());
            }
        }

        // Notify the listeners
        if (changed) {
            // Listeners are told only after a write finished without an exception.
            BusProvider.post(new OnNoteChanged());
        }
    }

    /**
     * The ids are row _id values, such as those from getUnsynchronisedNotesCursor; they are joined
     * into an IN list, so [2, 5] becomes "_id IN (2,5)".
     */
    public static void markNotesSynchronised(List<Integer> synchronisedIds) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        UserDataBase.getUserDatabase().update("NoteFavorites", values, "_id IN (" + TextUtils.join(",", synchronisedIds) + ") AND pid = ?",
                new String[]{getPid()});
    }

    /**
     * Writes a note received from outside and marks it as already synchronised, so it is not
     * uploaded again. The insert or update choice uses findNote, the same check as saveNote.
     */
    public static void saveNoteWithTimestamp(String type, long serial, String note, int active, String timestamp) {
        // Mark the note as synchronised
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);

        // Set active state
        values.put("active", active);

        // Set the note text
        values.put("note", note);

        // Update the timestamp
        if (timestamp == null) {
            timestamp = DateUtil.formatUtcDateTime(new Date());
        } else {
            // An incoming ISO 8601 time is converted to the UTC format that findNote reads back.
            timestamp = DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp));
        }

        values.put("timestamp", timestamp);
        // An existing row keeps its rating; a new row gets 0 (no rating), as saveNote's rows do.
        if (findNote(type, serial) == null) {
            values.put("rating", 0);
            values.put("type", type);
            values.put("serial", serial);
            values.put("pid", getPid());

            UserDataBase.getUserDatabase().insert("NoteFavorites", null, values);
        } else {
            // Matches with "type = ?", which finds the same rows as the "type IS ?" in findNote
            // for any non-null type.
            UserDataBase.getUserDatabase().update("NoteFavorites", values, "type = ? AND serial = ? AND pid = ?",
                    new String[]{type, Long.toString(serial), getPid()});
        }
    }

    /**
     * Shares all notes
     */
    public static void shareAllNotes(final Activity activity) {
        // Query all the notes
        Cursor cursor = getNotesCursor(activity, false, false);
        // The array is sized from the row count, so each row fills one slot. The timestamp is not
        // read, so it stays null in these notes.
        Note[] notes = new Note[cursor.getCount()];
        int i = 0;

        while (cursor.moveToNext()) {
            Note note = new Note();
            note.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            note.serial = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));
            note.rating = cursor.getFloat(cursor.getColumnIndexOrThrow("rating"));
            note.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));

            notes[i] = note;
            i++;
        }

        cursor.close();

        // Share the notes here
        shareNotes(activity, notes);
    }

    public static void shareNotes(final Activity activity, final Note... notes) {
        // A null activity returns silently, so nothing is sent.
        if (activity == null) {
            return;
        }

        // The subject is two string resources joined by a space.
        String subject = activity.getString(R.string.l4) + " " + activity.getString(R.string.D0);

        StringBuilder sb = new StringBuilder();
        for (Note note : notes) {
            // Turns each note's type and serial back into a model object so its display name can
            // head the entry.
            DataObject actualObject = DataObjectUtil.createObject(note.type, note.serial);
            sb.append(actualObject.name()).append("\n");

            // Only events also get a line with their time.
            if (actualObject instanceof Event) {
                Event event = (Event) actualObject;
                sb.append(event.getTimeDisplay()).append("\n");
            }

            // The rating and text lines each appear only when present, so a note with rating 0 and
            // no text shows just its name.
            if (note.rating > 0) {
                sb.append(activity.getString(R.string.k4)).append(" ").append(note.rating).append("\n");
            }

            if (!TextUtils.isEmpty(note.note)) {
                sb.append(activity.getString(R.string.j4)).append(" ").append(note.note).append("\n");
            }

            // A blank line separates one note's entry from the next.
            sb.append("\n");
        }

        Util.sendEmail(activity, null, subject, sb.toString(), null, null);
    }

    /**
     * Returns the comma separated serials of the given type that have an active note or rating.
     */
    public static String getNoteSerialsByType(String type) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();

        // Uses the same filter as countAvailableNotes: active=1 and either text or a positive
        // rating.
        Cursor cursor = db.query("NoteFavorites",
                new String[]{"serial"},
                "pid = ? AND active = 1 AND type IS ? AND ( length(note)>0 OR ( rating>0 AND length(rating)>0 ) )",
                new String[]{
                        getPid(), type
                },
                null, null, null);

        // The serials are joined with commas only between values, as joinSerials does, so no rows
        // give "".
        StringBuilder serialString = new StringBuilder();
        while (cursor.moveToNext()) {
            if (serialString.length() != 0) {
                serialString.append(",");
            }

            serialString.append(cursor.getString(0));
        }

        cursor.close();
        return serialString.toString();
    }

    /**
     * Returns a query that returns a list of attendees with user notes.
     */
    public static SqlCursorLoader getAttendeeNotesLoader(Context context, String[] displayTypes) {

        // Get a list of serials for the attendees with notes.
        return Attendee.queryByDisplayTypes(context, NoteFavorites.getNoteSerialsByType("attendee"), displayTypes);
    }

    /**
     * Gets the pid, or an empty string.
     *
     * @return the pid
     */
    private static String getPid() {
        // A null or empty event code is returned as "", so the pid bound into selection arguments
        // is never null.
        AppInfoProvider provider = Product.getInstance().getAppComponent(AppInfoProvider.class);
        String pid = provider.createInfo().getEventCode();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * Returns a query that returns a list of events with user notes.
     */
    public static SqlCursorLoader getEventNotesLoader(Context context, String[] displayTypes) {
        // Get a list of serials for the events with notes.
        return EventFavorites.getSearchLoader(context, getNoteSerialsByType("event"), displayTypes);
    }

    /**
     * Reuses the event-type favorites loader, so an empty displayTypes array applies no
     * display-type filter.
     */
    public static SqlCursorLoader getEventTypeNotesLoader(Context context, String[] displayTypes) {
        // Get a list of serials for the event types with notes.

        return IndexFavorites.getEventTypeFavoritesLoader(context, getNoteSerialsByType("event_type"), displayTypes);
    }

    /**
     * Count the number of available notes
     */
    public static int countAvailableNotes() {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        // Selects type and serial so each note can be turned back into its model object.
        Cursor c = db.rawQuery("SELECT type,serial FROM NoteFavorites WHERE pid = ? AND active = 1 AND ( LENGTH(note)>0 OR ( rating>0 AND LENGTH(rating)>0 ) )",
                new String[]{
                        getPid()
                });

        int result = 0;
        while (c.moveToNext()) {
            String type = c.getString(0);
            long serial = c.getLong(1);

            DataObject m = DataObjectUtil.createObject(type, serial);
            // A row adds 1 to the count only when the object built from its type and serial
            // reports hasSerial().
            if (m.hasSerial()) {
                result++;
            }
        }
        c.close();

        return result;
    }


    /**
     * Gets a cursor for all of the notes in the database
     */
    public static Cursor getNotesCursor(Context context, boolean attendeeNotesOnly, boolean unsyncronisedOnly) {
        // Builds one UNION query in four passes, over event, event_type, attendee and venue notes,
        // with one SELECT branch for each note kept. The where fragment is reused in both the
        // per-type queries and each branch, so the branches filter exactly as the passes did.
        SQLiteDatabase db = UserDataBase.getUserDatabase();

        // Get a cursor for the notes
        String query = "";
        // The pid is inserted into the SQL text here and not bound, because the same fragment goes
        // into the final rawQuery, which has no arguments.
        String where = " AND active =1 AND pid = '" + getPid() + "' ";
        // When attendeeNotesOnly is true, only the text-or-rating condition is dropped; the type
        // passes below are not restricted.
        if (!attendeeNotesOnly) {
            where += " AND  ( length(note)>0 OR ( rating>0 AND length(rating)>0 ) ) ";
        }

        if (unsyncronisedOnly) {
            // only return unsynchronised rows
            where += " AND synchronised = 0";
        }

        Cursor cursor = UserDataBase.getUserDatabase().query("NoteFavorites", new String[]{"serial"}, "type IS ? " + where, new String[]{"event"}, null, null, null);

        while (cursor.moveToNext()) {
            long serial = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));
            // An event note gets a branch for each matching row in the content event table. A note
            // whose event is missing gets none, and UNION removes the duplicate branches.
            Cursor c = Database.getSqliteDb().queryTable("event", new String[]{}, "serial = ? ", new String[]{String.valueOf(serial)}, null, null, null);

            while (c.moveToNext()) {
                query = TextUtils.isEmpty(query) ? (query + "SELECT") : (query + " UNION SELECT");
                // Every branch adds two extra columns so that all the UNION parts have the same
                // number of columns; catOrder later groups rows within a type.
                query += " *,  '' AS event_type_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'event' AND serial = " + serial + where;
            }

            c.close();
        }

        cursor.close();

        cursor = UserDataBase.getUserDatabase().query("NoteFavorites", new String[]{"serial"}, "type IS ?" + where, new String[]{"event_type"}, null, null, null);

        while (cursor.moveToNext()) {
            long serial = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));
            Cursor c = Database.getSqliteDb().rawQuery("SELECT  c.name AS event_type_category, c.sort_order AS sort FROM event_type AS t LEFT JOIN event_type_event_type_category_links AS l ON t.serial = l.event_type LEFT JOIN event_type_category AS c ON c.serial= l.event_type_category WHERE t.serial = " + serial);

            // An event type with no content row is skipped; only the first joined row supplies the
            // category and its order.
            if (!c.moveToFirst()) {
                c.close();
                continue;
            }

            String category = c.getString(c.getColumnIndexOrThrow("event_type_category"));
            String sort = c.getString(c.getColumnIndexOrThrow("sort"));
            c.close();

            if (TextUtils.isEmpty(category)) {
                category = "";
            }

            if (TextUtils.isEmpty(sort)) {
                sort = "";
            }

            query = TextUtils.isEmpty(query) ? (query + "SELECT") : (query + " UNION SELECT");
            // The category name is escaped with sqlEscapeString because it is inserted into the
            // SQL as a quoted literal, as is sort.
            query += " *, " + DatabaseUtils.sqlEscapeString(category) + " AS event_type_category, '" + sort + "' AS catOrder FROM NoteFavorites WHERE type  IS 'event_type' AND serial = " + serial + where;
        }

        cursor.close();


        cursor = UserDataBase.getUserDatabase().query("NoteFavorites", new String[]{"serial"}, "type IS ?" + where, new String[]{"attendee"}, null, null, null);

        // Attendee notes are not checked against the content database, so each matching row gets a
        // branch.
        while (cursor.moveToNext()) {
            long serial = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));

            query = TextUtils.isEmpty(query) ? (query + "SELECT") : (query + " UNION SELECT");
            query += " *,  '' AS event_type_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'attendee' AND serial = " + serial + where;
        }

        cursor.close();

        cursor = UserDataBase.getUserDatabase().query("NoteFavorites", new String[]{"serial"}, "type IS ?" + where, new String[]{"venue"}, null, null, null);

        while (cursor.moveToNext()) {
            long serial = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));
            Cursor c = Database.getSqliteDb().queryTable("venue", new String[]{"original_serial"}, "serial = ? ", new String[]{String.valueOf(serial)}, null, null, null);

            while (c.moveToNext()) {
                query = TextUtils.isEmpty(query) ? (query + "SELECT") : (query + " UNION SELECT");
                // This branch names its column venue_category, but UNION takes column names from
                // the first SELECT, so the column keeps its position and the first branch's name.
                query += " *, '' AS venue_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'venue' AND serial = " + serial + where;
            }

            c.close();
        }

        cursor.close();


        // Rows are sorted by type, then category order, then rating ascending, then newest first.
        String orderBy = " ORDER BY type, catOrder, rating, timestamp DESC";

        if (TextUtils.isEmpty(query)) {
            // With no branches, a query that matches nothing is used, so the caller still receives
            // a cursor from the table.
            query = "SELECT * FROM NoteFavorites WHERE 1 = 0";
        } else {
            query += orderBy;
        }

        // Runs on the user database fetched at the start; the caller closes the returned cursor.
        return db.rawQuery(query, null);
    }

    /**
     * Returns a cursor over the unsynchronised notes.
     */
    public static Cursor getUnsynchronisedNotesCursor() {
        SQLiteDatabase db = UserDataBase.getUserDatabase();

        // Returns every row of the current pid with synchronised=0, whatever its active value, so
        // deactivated notes are uploaded too. The rating column is not included, and the caller
        // closes the cursor.
        return db.query("NoteFavorites", new String[]{
                "_id", "type", "serial", "note", "timestamp", "active"
        }, "pid = ? AND synchronised=0", new String[]{
                getPid()
        }, null, null, null);
    }

    /**
     * Returns a loader for all of the venues that
     * have notes assigned to them.
     */
    public static SqlCursorLoader getVenueNotesLoader(Context context, String[] displayTypes) {
        // Returns a list of venues with notes.
        return VenueFavorites.createVenueLoader(context, getNoteSerialsByType("venue"), displayTypes);
    }
}
