/*
 * Stores meetings in the "meeting" table of the user database, with per-key extra rows in
 * "meeting_extra" linked by serial. A Meeting built from a cursor is filled at once by populate;
 * one built from a serial is filled later by load, which runs HYDRATE_QUERY, a join that also
 * collects the extra rows as extensions. save inserts the row or, if the insert throws, updates it
 * by original_id. In the same transaction it then rewires and saves the attendees and rewrites the
 * extra rows. MeetingAgenda wraps a meeting for agenda and reminder code and writes reminder and
 * calendar changes back through save.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class Meeting extends DataObject {

    /**
     * Declaration order is load-bearing: populate and hydrateFromCursor read cursor positions by
     * ordinal, and buildColumnList emits columns in values() order, so reordering or inserting a
     * constant shifts every read.
     */
    public enum Column {

        name,
        start_time,
        end_time,
        location,
        _id,
        original_id,
        color,
        description,
        top_right_image,
        reminder,
        calendar_id,
        calendar_event_id;

        /**
         * Qualifies the column, e.g. "meeting._id", so the LEFT JOIN in HYDRATE_QUERY can name
         * columns unambiguously.
         */
        public String withTableName() {
            return tableName + "." + name();
        }
    }

    /**
     * Order matters here too: hydrateFromCursor reads these at ordinal plus the number of Column
     * constants, matching the order buildColumnList appends them after the meeting columns.
     */
    public enum ColumnExtra {

        key,
        value,
        serial,
        title,
        subtitle,
        link,
        picture_url;

        public String withTableName() {
            return "meeting_extra." + name();
        }
    }

    // The name of the table...
    public static String tableName = "meeting";

    /**
     * The composite primary key allows one row per (serial, key), which is why save can insert
     * extensions with CONFLICT_REPLACE, and the foreign key ties each row to a meeting _id with
     * cascading delete.
     */
    public static final String createExtraTableSql = "CREATE TABLE meeting_extra(" +
            ColumnExtra.serial + " INTEGER," +
            ColumnExtra.key + " TEXT NOT NULL," +
            ColumnExtra.value + " TEXT DEFAULT NULL," +
            ColumnExtra.title + " TEXT DEFAULT NULL," +
            ColumnExtra.subtitle + " TEXT DEFAULT NULL," +
            ColumnExtra.link + " TEXT DEFAULT NULL," +
            ColumnExtra.picture_url + " TEXT DEFAULT NULL, " +
            "PRIMARY KEY (" + ColumnExtra.serial + "," + ColumnExtra.key + ")" +
            ", FOREIGN KEY (" + ColumnExtra.serial + ") " +
            "  REFERENCES " + Meeting.tableName + "(" + Meeting.Column._id + ") " +
            "  ON DELETE CASCADE" +
            ")";

    /**
     * Runs in order: the old table must be renamed before createExtraTableSql can reuse the name;
     * only serial, key and value are copied, so migrated rows start with NULL title, subtitle,
     * link and picture_url.
     */
    public static final String migrationStatements[] = {
            "ALTER TABLE meeting_extra RENAME TO meeting_extra_old;",
            createExtraTableSql,
            "INSERT INTO meeting_extra " +
                    "(serial, \"key\", \"value\") " +
                    "SELECT serial, key, value FROM meeting_extra_old;",
            "DROP TABLE meeting_extra_old;",
    };

    /**
       * Model for extra information stored in meeting_extra table for instances of Meeting
       */
    public static class DataExtension {

        public final String key;
        public final String value;
        public final String title;
        public final String subtitle;
        public final String pictureUrl;

        /**
         * Only addExtension constructs these; a null key fails fast with a NullPointerException
         * carrying the given message, since key is part of the table's primary key.
         */
        private DataExtension(String key, String value, String title, String subtitle, String pictureUrl) {

            Objects.requireNonNull(key, "DataExtension key must not be null");

            this.key = key;
            this.value = value;
            this.title = title;
            this.subtitle = subtitle;
            this.pictureUrl = pictureUrl;
        }
    }

    /**
       * Creates the meeting table
       */
    public static final String createTableSql
            = "CREATE TABLE " + tableName + "(" +
            Column._id + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            Column.start_time + " datatime, " +
            Column.end_time + " datatime, " +
            Column.location + " text," +
            Column.color + " text," +
            Column.name + " text, " +
            Column.top_right_image + " text," +
            Column.description + " text," +
            Column.original_id + " text UNIQUE," +
            Column.reminder + " INTEGER DEFAULT(0)," +
            Column.calendar_id + " INTEGER DEFAULT(0), " +
            Column.calendar_event_id + " INTEGER DEFAULT(0) )";

    /**
     * Agenda view of a meeting (reminders and calendar link)
     */
    public static class MeetingAgenda implements AgendaObj {

        // The meeting...
        Meeting meeting;

        // Public constructor
        public MeetingAgenda(Meeting meeting) {
            // Every AgendaObj method below reads from or writes through this meeting, so its
            // getters trigger loading as needed.
            this.meeting = meeting;
        }

        /**
         * @param serial      The serial of the meeting
         * @param name        The name of the meeting
         * @param title       The title to show
         * @param alarmMillis The time (in millis) at which to remind the user
         */
        public void addToCalendar(long serial, String name, String title, long alarmMillis) {

            // The alarm is keyed by serial, name and title; cancelReminder cancels through
            // EventFavorites with the same three values.
            AgendaUtil.scheduleAlarm(serial, name, title, alarmMillis);
        }

        @Override
        public int getCalendarId() {
            return meeting.getCalendarId();
        }

        @Override
        public String getCalendarLabel() {
            return Controller.getAppContext().getString(R.string.w6);
        }

        @Override
        public long getCalendarEventId() {
            return meeting.getCalendarEventId();
        }

        @Override
        public String getDescription() {
            return meeting.getMeetingDescription();
        }

        @Override
        public void setCalendarLink(int id, long eventId) {
            // Both values are saved immediately; save writes them only when they are above -1.
            meeting.calendarId = id;
            meeting.calendarEventId = eventId;
            meeting.save();
        }

        @Override
        public String getName() {
            return meeting.name();
        }

        @Override
        public Date getEndDate() {
            return meeting.getEndTime();
        }

        @Override
        public Date getStartDate() {
            return meeting.getStartTime();
        }

        @Override
        public long getSerial() {
            return meeting.getSerial();
        }

        @Override
        public int getReminder() {
            return meeting.getReminder();
        }

        @Override
        public String getLocation() {
            return meeting.getLocation();
        }

        public String buildEventTitle() {
            // The title is built from the start and end dates only; scheduleReminder and
            // cancelReminder both use it so the scheduled and cancelled alarms carry the same
            // title.
            return Event.formatDates(meeting.getStartTime(), meeting.getEndTime(), null);
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRemoved() {
        }

        @Override
        public void cancelReminder(boolean b) {
            // Does nothing unless a positive reminder is stored; with b true it also stores 0
            // rather than -1, because save skips a reminder of -1 and would leave the old value in
            // the row.
            if (hasFavorites()) {
                EventFavorites.cancelAlarm(meeting.getSerial(), meeting.name, buildEventTitle());
                if (b) {
                    meeting.reminder = 0;
                    meeting.save();
                }
            }
        }

        @Override
        public boolean scheduleReminder(int minutes) {
            // Always clears any existing reminder first, so a call with minutes of 0 or less just
            // removes the reminder and returns false.
            cancelReminder(true);

            if (minutes > 0) {
                // Create the reminder...
                Date startDate = meeting.getStartTime();

                if (startDate != null) {
                    // Amount of millis before the start time...
                    long delta = minutes * 60000L;
                    long nextAlarmMillis = startDate.getTime() - delta;

                    // If that moment has already passed, nothing is saved or scheduled, yet the
                    // method still returns true because a start time exists.
                    if (nextAlarmMillis > System.currentTimeMillis()) {
                        // Save the reminder and then schedule the alarm...
                        meeting.reminder = minutes;
                        meeting.save();

                        String title = buildEventTitle();
                        addToCalendar(meeting.getSerial(), meeting.name, title, nextAlarmMillis);
                    }

                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean isPast() {
            Date startDate = meeting.getStartTime();
            // A meeting without a start time is never treated as past.
            return startDate != null ? startDate.before(DateUtil.now()) : false;
        }

        @Override
        public String getReminderLabel() {
            return Controller.getAppContext().getString(R.string.j8);
        }

        @Override
        public String getSetReminderLabel() {
            return Controller.getAppContext().getString(R.string.g8);
        }

        @Override
        public String getRemindLabel() {
            return Controller.getAppContext().getString(R.string.e8);
        }

        @Override
        public String getReminderDialogMessage() {
            return Controller.getAppContext().getString(R.string.meeting_agenda_reminder_dialog_message);
        }

        @Override
        public String getApplyToAllLabel() {
            return Controller.getAppContext().getString(R.string.meeting_agenda_apply_to_all);
        }

        @Override
        public String getApplyToThisLabel() {
            return Controller.getAppContext().getString(R.string.meeting_agenda_apply_to_this);
        }

        @Override
        public String getAddToCalendarMessage() {
            return Controller.getAppContext().getString(R.string.meeting_agenda_add_to_calendar_message);
        }

        @Override
        public String getRemoveFromCalendarMessage() {
            return Controller.getAppContext().getString(R.string.meeting_agenda_remove_from_calendar_message);
        }

        @Override
        public boolean hasFavorites() {
            // The default reminder of -1 and the cleared value 0 both count as no reminder.
            return meeting.getReminder() > 0;
        }

        @Override
        public String getShareLabel() {
            return Controller.getAppContext().getString(R.string.p0);
        }

        @Override
        public String getDetailsLabel() {
            return Controller.getAppContext().getString(R.string.z0);
        }

        @Override
        public boolean isReminderActive() {
            // Active only when a calendar event id is stored and AgendaUtil still finds that
            // event; the stored default -1 and the column default 0 both fail the check.
            long calId = getCalendarEventId();
            return calId > 0 && AgendaUtil.eventExists(calId);
        }

        @Override
        public String getMapLabel() {
            return Controller.getAppContext().getString(R.string.e7);
        }

        @Override
        public String getTicketLabel() {
            return Controller.getAppContext().getString(R.string.l0);
        }

        @Override
        public boolean isFeatured() {
            // True for any meeting whose serial is not -1; a failed save sets serial to -1.
            return getSerial() != -1L;
        }
    }

    /**
     * meetingDescription and location start as empty strings, but populate and hydrateFromCursor
     * assign whatever the cursor holds, including null.
     */
    private String color;
    private String meetingDescription = "";
    private String location = "";
    private String topRightImage;

    private Date startTime;
    private Date endTime;

    // Query used to load this meeting
    private HYDRATE_QUERY hydrateQuery = new HYDRATE_QUERY();

    // The attendees of the meeting...
    private MeetingAttendeeController attendeeController = new MeetingAttendeeController("" + getSerial());

    // Reminder period...
    private int reminder = -1;
    /**
     * -1 means not set: save then omits the column, so an insert gets the table default 0 and an
     * update keeps the stored value.
     */
    private int calendarId = -1;
    private long calendarEventId = -1;

    // Extensions to add...
    private Map<String, DataExtension> extensions = new HashMap<>();

    /**
     * The cursor must sit on a row whose columns follow Column order, as populate reads by
     * ordinal.
     */
    public Meeting(Cursor c) {
        populate(c, this);
    }

    @Override
    public AgendaObj getAgendaObj() {
        return new MeetingAgenda(this);
    }

    /**
     * Quotes in oid are doubled, so O'Brien becomes 'O''Brien'; a null oid becomes the text "null"
     * through String.valueOf. Returns -1 when there is no database or queryDouble returns null.
     */
    public static long findIdByOriginalId(String oid) {
        // Quotes are doubled so the id cannot break out of the literal
        String query = "SELECT " + Column._id + " FROM " + tableName +
                " WHERE " + Column.original_id + " = '" + String.valueOf(oid).replace("'", "''") + "'";

        Double id = null;
        SQLiteDatabase db = getUserDatabase();
        if (db != null) {
            id = new SqliteDB(db).queryDouble(query);
        }

        return id == null ? -1 : id.longValue();
    }

    /**
     * Reads by Column ordinal and then binds a fresh attendee controller to the loaded serial and
     * fetches its attendees; top_right_image is not read here.
     */
    private void populate(Cursor c, Meeting m) {
        m.name = c.getString(Column.name.ordinal());
        m.startTime = SqliteDB.getDate(c, Column.start_time.ordinal());
        m.endTime = SqliteDB.getDate(c, Column.end_time.ordinal());
        m.meetingDescription = c.getString(Column.description.ordinal());
        m.location = c.getString(Column.location.ordinal());
        m.serial = c.getInt(Column._id.ordinal());
        m.originalSerial = c.getString(Column.original_id.ordinal());
        m.color = c.getString(Column.color.ordinal());
        m.reminder = c.getInt(Column.reminder.ordinal());
        m.calendarId = c.getInt(Column.calendar_id.ordinal());
        m.calendarEventId = c.getInt(Column.calendar_event_id.ordinal());

        // Load the attendees...
        m.attendeeController = new MeetingAttendeeController("" + m.serial);
        m.attendeeController.getAttendees();
    }

    /**
     * @return The column list
     */
    private String buildColumnList() {

        // Produces the nineteen qualified names in enum order, e.g.
        // "meeting.name,meeting.start_time,...,meeting_extra.key,...", matching the indexes
        // hydrateFromCursor reads.
        StringBuilder cols = new StringBuilder();

        for (Column c : Column.values()) {

            if (cols.length() > 0) {

                cols.append(",");
            }

            cols.append(c.withTableName());
        }

        for (ColumnExtra c : ColumnExtra.values()) {

            if (cols.length() > 0) {

                cols.append(",");
            }

            cols.append(c.withTableName());
        }

        return cols.toString();
    }

    /**
     * @return {@link #calendarEventId}
     */
    private long getCalendarEventId() {

        // Like the other loading getters, calls ensureLoaded before returning the field, so a
        // meeting created from a serial is hydrated before the field is read.
        ensureLoaded();
        return calendarEventId;
    }

    /**
     * @return {@link #calendarId}
     */
    private int getCalendarId() {

        ensureLoaded();
        return calendarId;
    }

    @Override
    public SqlCursorLoader getExtensionLoader(String key) {
        // Wraps the key-filtered query from buildExtensionQuery in a loader bound to the app
        // context and the user database.
        SqlQuery query = buildExtensionQuery(key);
        return new SqlCursorLoader(Controller.getAppContext(), query, getUserDatabase());
    }

    @Override
    protected SqlQuery buildExtensionQuery(String key) {

        // Starts from the per-meeting filter and appends the key test, giving "serial=? AND key=?
        // " with arguments serial then key; the AND must come first or the clauses would run
        // together.
        SqlQuery.Builder eqb = buildExtraQuery();
        eqb.appendWhere(" AND ");
        eqb.appendWhereArgs(ColumnExtra.key + "=? ", key);

        return eqb.build();
    }

    /**
     * Builds the query over the extra rows of this meeting.
     *
     * @return The query builder
     */
    private SqlQuery.Builder buildExtraQuery() {

        SqlQuery.Builder qb = new SqlQuery.Builder();
        qb.setTable("meeting_extra");

        // Shapes extra rows into a fixed column layout: constants fill _id, link and the trailing
        // column, and 'm' equals getTypeCode.
        qb.setColumns(new String[] {
                "-1 as _id",
                ColumnExtra.value + " as value",
                ColumnExtra.title + " as title",
                ColumnExtra.subtitle + " as subtitle",
                "'' as link",
                ColumnExtra.picture_url + " as picture_url",
                "'m'",
                ColumnExtra.serial + " as serial_ref",
                "-1"
        });

        // Limits the query to this meeting's rows, using the serial the object currently holds.
        qb.appendWhereArgs(ColumnExtra.serial + "=?", serial);

        return qb;
    }

    @Override
    public String getDetailsDisplayType() {
        // The details display type is the type code, "m".
        return getTypeCode();
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * {@link #reminder}
     */
    private int getReminder() {

        ensureLoaded();
        return reminder;
    }

    public static SQLiteDatabase getUserDatabase() {
        // The single database used by findIdByOriginalId, save and the extension loader;
        // HYDRATE_QUERY opens the same one.
        return UserData.getInstance().getDatabase();
    }

    public void addExtension(String key, String value, String title, String subtitle, String pictureUrl) {

        // Keyed by key, so adding the same key again replaces the earlier entry; nothing reaches
        // the database until save.
        extensions.put(key, new DataExtension(key, value, title, subtitle, pictureUrl));
    }

    /**
     * Hydration runs the LEFT JOIN query, which fills every field except the extensions' owner and
     * collects all extra rows into the map.
     */
    @Override
    protected void load() {

        // Fetch the data
        hydrateQuery.hydrate(this);
    }

    /**
     * @return The color
     */
    public String getColor() {

        ensureLoaded();
        return color;
    }

    /**
     * @return description for the meeting
     */
    public String getMeetingDescription() {

        ensureLoaded();
        return meetingDescription;
    }

    /**
     * @return The end time
     */
    public Date getEndTime() {

        ensureLoaded();
        return endTime;
    }


    /**
     * @return the location for the meeting
     */
    public String getLocation() {

        ensureLoaded();
        return location;
    }

    /**
     * @return The start time
     */
    public Date getStartTime() {

        ensureLoaded();
        return startTime;
    }

    /**
     * @return The top-right image for the meeting
     */
    public String getTopRightImage() {
        return topRightImage;
    }

    /**
     * @return Whether the meeting has attendees
     */
    public boolean hasAttendees() {
        // Delegates to the controller currently bound to this meeting's serial.
        return attendeeController.hasAttendees();
    }

    /**
     * Moves the current attendees to a controller for the given serial
     */
    private void moveAttendees(long newSerial) {
        // The list is read before the controller is replaced, because a controller is tied to the
        // serial it was created with. The field initializer binds it to getSerial() at
        // construction time, before any serial from save exists.
        List<MeetingAttendee> attendees = attendeeController.getAttendees();
        attendeeController = new MeetingAttendeeController("" + newSerial);
        for (MeetingAttendee attendee : attendees) {
            attendeeController.addAttendee(attendee);
        }
    }

    /**
     * Store
     */
    public boolean save() {

        ContentValues cv = new ContentValues();

        // Times are stored as UTC-formatted strings, and the getters read them back with
        // SqliteDB.getDate.
        String startTimeStr = DateUtil.formatUtcDateTime(startTime);
        String endTimeStr = DateUtil.formatUtcDateTime(endTime);

        cv.put(Column.start_time.name(), startTimeStr);
        cv.put(Column.end_time.name(), endTimeStr);
        cv.put(Column.name.name(), name);
        cv.put(Column.original_id.name(), originalSerial);
        cv.put(Column.color.name(), color);
        cv.put(Column.description.name(), meetingDescription);
        cv.put(Column.location.name(), location);
        cv.put(Column.top_right_image.name(), topRightImage);

        // These three optional columns are written only when above -1, so the defaults set up in
        // the constructors and fields never overwrite stored values.
        if (reminder > -1) {
            cv.put(Column.reminder.name(), reminder);
        }

        if (calendarId > -1) {
            cv.put(Column.calendar_id.name(), calendarId);
        }

        if (calendarEventId > -1) {
            cv.put(Column.calendar_event_id.name(), calendarEventId);
        }

        // Without a serial the AUTOINCREMENT key is assigned on insert; with one, an existing row
        // makes the insert throw and the update path runs instead.
        if (serial > -1) {
            cv.put(Column._id.name(), serial);
        }

        long aid = -1;
        SQLiteDatabase db = getUserDatabase();

        try { // Open a transaction...
            // One transaction covers the meeting row, the extra-row delete and the re-inserts.
            // setTransactionSuccessful is reached only if nothing escapes, so endTransaction in
            // the finally block otherwise rolls back.
            db.beginTransaction();
            Cursor c = null;

            try {
                // Throws when a constraint fails, for example an existing _id or a duplicate of
                // the UNIQUE original_id; on success the new row id becomes the serial.
                aid = db.insertOrThrow(tableName, null, cv);

                // Use the id after insert
                serial = (int) aid;
            } catch (SQLException e) {

                // Falls back to updating the row that matches original_id, then queries that row's
                // _id, because update does not return it.
                try {
                    // The row already exists: update it by its original id
                    db.updateWithOnConflict(
                            tableName,
                            cv,
                            Column.original_id + "=?",
                            new String[] { originalSerial },
                            SQLiteDatabase.CONFLICT_REPLACE);

                    c = db.query(tableName,
                            new String[] { Column._id.toString() },
                            Column.original_id + "=?",
                            new String[] { originalSerial },
                            null,
                            null,
                            null);

                    // If no row matches original_id, serial keeps whatever value it had before the
                    // save.
                    if (c.moveToFirst()) {
                        // Copy
                        serial = c.getInt(0);
                    }
                } catch (SQLException e1) {

                    // Mark the id as invalid
                    serial = -1;
                } finally {
                    DatabaseUtil.closeQuietly(c);
                }
            }

            // Runs only when the insert or the update found a valid serial. The attendees are
            // moved to that serial and saved, and the extra rows are replaced wholesale: all rows
            // for the serial are deleted first, so keys missing from the map, or an empty map,
            // leave no extra rows.
            if (aid > -1 || serial > -1) {
                // Move the attendees to one with a valid serial
                moveAttendees(serial);

                // Save all attendees...
                attendeeController.saveAll();

                // We will clean out all of the elements...
                db.delete("meeting_extra", ColumnExtra.serial + "=?", new String[] { String.valueOf(serial) });

                // Now add the new elements...
                for (DataExtension e : extensions.values()) {

                    // Each extension gets its own ContentValues, because cv held the meeting
                    // columns until this point.
                    cv = new ContentValues();

                    cv.put(ColumnExtra.serial.name(), serial);
                    cv.put(ColumnExtra.key.name(), e.key);
                    cv.put(ColumnExtra.value.name(), e.value);
                    cv.put(ColumnExtra.title.name(), e.title);
                    cv.put(ColumnExtra.subtitle.name(), e.subtitle);
                    cv.put(ColumnExtra.picture_url.name(), e.pictureUrl);

                    // Insert the new row OR replace the current instance
                    db.insertWithOnConflict("meeting_extra",
                            null,
                            cv,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            // Set as successful...
            db.setTransactionSuccessful();
        } finally {
            // The result is true when the insert returned an id or a serial was found, and false
            // when serial was reset to -1 after the update path failed.
            db.endTransaction();
        }

        // Return if id is valid
        return aid >= 0 || serial >= 0;
    }

    /**
     * Sets the topRightImage
     */
    public void setTopRightImage(String topRightImage) {
        this.topRightImage = topRightImage;
    }

    /**
     * Sets the description
     *
     * @param description the description of the meeting
     */
    public void setDescription(String description) {
        // Like the other setters, this changes only the in-memory field; the value is written on
        // the next save.
        this.meetingDescription = description;
    }

    /**
     * Sets the startTime
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets the end time
     *
     * @param endTime The end date
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Sets the location
     *
     * @param location The given location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Sets the name of the meeting
     *
     * @param name The name to display
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getFavoriteCount() {
        return -666;
    }

    /**
     * @return the name of this kind of entity
     */
    @Override
    public String getTypeName() {
        return "meeting";
    }

    /**
     * @return the code of this kind of entity
     */
    @Override
    public String getTypeCode() {
        // The code "m" must match the literal type column in buildExtraQuery.
        return "m";
    }

    /**
     * @return The path for this kind of entity
     */
    @Override
    public String getExtraInfo() {
        return "/agenda_item";
    }

    /**
     * Hydrate Meeting Query
     */
    private class HYDRATE_QUERY extends RowQuery {

        HYDRATE_QUERY() {
            // The LEFT JOIN returns one row per extra key with the meeting columns repeated, or a
            // single row with NULL extra columns. For example, a meeting with two extras yields
            // two rows.
            super("SELECT " + buildColumnList() + " FROM " + tableName +
                    " LEFT JOIN meeting_extra" +
                    " on " + Column._id.withTableName() +
                    " = " + ColumnExtra.serial.withTableName() +
                    " WHERE " + Column._id.withTableName() + " = ?1");
        }

        @Override
        protected SQLiteDatabase openDatabase() {
            // The same user database that getUserDatabase returns.
            return UserData.getInstance().getDatabase();
        }

        @Override
        protected void hydrateFromCursor(DataObject dO, Cursor c) throws SQLException {

            // Cast to Meeting
            Meeting m = (Meeting) dO;

            // Meeting fields come from the current row only; the repeated values on the other
            // joined rows are not read again.
            m.name = c.getString(Column.name.ordinal());
            m.startTime = SqliteDB.getDate(c, Column.start_time.ordinal());
            m.endTime = SqliteDB.getDate(c, Column.end_time.ordinal());
            m.location = c.getString(Column.location.ordinal());
            m.serial = c.getInt(Column._id.ordinal());
            m.originalSerial = c.getString(Column.original_id.ordinal());
            m.color = c.getString(Column.color.ordinal());
            m.topRightImage = c.getString(Column.top_right_image.ordinal());
            m.meetingDescription = c.getString(Column.description.ordinal());
            m.reminder = c.getInt(Column.reminder.ordinal());
            m.calendarId = c.getInt(Column.calendar_id.ordinal());
            m.calendarEventId = c.getInt(Column.calendar_event_id.ordinal());

            // Load the attendees...
            m.attendeeController = new MeetingAttendeeController("" + m.serial);
            m.attendeeController.getAttendees();

            // The extra columns follow the twelve meeting columns, so key is at index 12, value at
            // 13, title at 15, subtitle at 16 and picture_url at 18.
            int offset = Column.values().length;

            // A do-while handles the already positioned row before advancing; a null key marks the
            // empty LEFT JOIN row and adds no extension.
            do {

                String key = c.getString(ColumnExtra.key.ordinal() + offset);
                if (key != null) {
                    m.addExtension(
                            key,
                            c.getString(ColumnExtra.value.ordinal() + offset),
                            c.getString(ColumnExtra.title.ordinal() + offset),
                            c.getString(ColumnExtra.subtitle.ordinal() + offset),
                            c.getString(ColumnExtra.picture_url.ordinal() + offset));
                }

            } while (c.moveToNext());
        }
    }

    // Constructor for lookup by original id
    public Meeting(String originalSerial) {
        // Sets only the original id, which save's update path uses to find an existing row when
        // the insert fails.
        this.originalSerial = originalSerial;
    }

    // Constructor for serial-based lookup
    public Meeting(long serial) {
        // Keeps only the serial; the other fields come later from load through HYDRATE_QUERY,
        // which filters on that serial.
        super(serial);
    }
}
