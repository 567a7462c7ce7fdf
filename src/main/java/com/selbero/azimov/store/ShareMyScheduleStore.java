package com.selbero.azimov.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules shared by friends ("share my schedule"), kept in the user database.
 *
 * Two tables: share_schedule_friends (one row per friend: _id = the friend's serial, name,
 * thumb_url, pic_url; the column order is the one of {@link Friend}'s constructor) and
 * share_schedule_events (friend_id, event_serial, seen: 0 until the share was looked at).
 * Friends and their events are written by {@link #saveFriend} and {@link #setEvents}; every
 * read gives empty results while nothing was shared.
 */
public class ShareMyScheduleStore {

    private static final String TAG = "ShareMyScheduleStore";

    private static final String FRIENDS = "share_schedule_friends";
    private static final String EVENTS = "share_schedule_events";

    private static ShareMyScheduleStore instance;

    // the user database the tables were made in (a new one comes with another user or event)
    private volatile SQLiteDatabase tablesReady;

    public static synchronized ShareMyScheduleStore getInstance() {
        if (instance == null) {
            instance = new ShareMyScheduleStore();
        }
        return instance;
    }

    /**
     * The user database with the two tables, null when it can't be opened.
     */
    private SQLiteDatabase db() {
        SQLiteDatabase db;
        try {
            db = UserDataBase.getUserDatabase();
        } catch (RuntimeException e) {
            Log.verbose(TAG, "No user database: " + e.getMessage());
            return null;
        }
        if (db != null && db != tablesReady) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + FRIENDS
                    + " (_id TEXT PRIMARY KEY NOT NULL, name TEXT, thumb_url TEXT, pic_url TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + EVENTS
                    + " (friend_id TEXT NOT NULL, event_serial INTEGER NOT NULL, seen INTEGER DEFAULT(0),"
                    + " PRIMARY KEY (friend_id, event_serial))");
            tablesReady = db;
        }
        return db;
    }

    /**
     * Adds or updates a friend.
     */
    public void saveFriend(Friend friend) {
        SQLiteDatabase db = db();
        if (db == null || friend == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_id", friend.serial);
        values.put("name", friend.name);
        values.put("thumb_url", friend.thumbUrl);
        values.put("pic_url", friend.imageUrl);
        db.insertWithOnConflict(FRIENDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replaces the events a friend shares. Events the friend shared before keep their seen state.
     */
    public void setEvents(String friendSerial, long[] eventSerials) {
        SQLiteDatabase db = db();
        if (db == null || friendSerial == null) {
            return;
        }
        db.beginTransaction();
        try {
            StringBuilder keep = new StringBuilder();
            for (long serial : eventSerials) {
                ContentValues values = new ContentValues();
                values.put("friend_id", friendSerial);
                values.put("event_serial", serial);
                db.insertWithOnConflict(EVENTS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (keep.length() > 0) {
                    keep.append(',');
                }
                keep.append(serial);
            }
            db.delete(EVENTS, "friend_id = ?" + (keep.length() > 0 ? " AND event_serial NOT IN (" + keep + ")" : ""),
                    new String[]{friendSerial});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Forgets every friend and shared event (at logout).
     */
    public void clear() {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.delete(EVENTS, null, null);
        db.delete(FRIENDS, null, null);
    }

    /**
     * Loads the events the attendee (a friend) shares, as an event list.
     */
    public Loader<Cursor> createLoader(Attendee attendee) {
        return eventsLoader(getEventSerials(attendee == null ? null : attendee.getOriginalSerial()));
    }

    private SqlCursorLoader eventsLoader(Long[] eventSerials) {
        if (eventSerials == null || eventSerials.length == 0) {
            // No event has serial -1, so this loads nothing.
            eventSerials = new Long[]{-1L};
        }
        EventsQueryBuilder qb = new EventsQueryBuilder();
        qb.setSerials(eventSerials);
        qb.setWhatsOnOnly(CONFIG.isShareMyScheduleFilterShowWhatson());
        qb.setOrderBy("event.time_start, event.name");
        return qb.newCursorLoader();
    }

    /**
     * True when the attendee shares at least one event.
     */
    public boolean hasSchedule(Attendee attendee) {
        if (attendee == null) {
            return false;
        }
        Long[] serials = getEventSerials(attendee.getOriginalSerial());
        return serials != null && serials.length > 0;
    }

    /**
     * True when the attendee shares an event that is among the given serials (an SQL list of
     * serials, e.g. the user's favorites); with no serials given, when the attendee shares any
     * event.
     */
    public boolean isShared(Attendee attendee, String serialsSql) {
        if (attendee == null) {
            return false;
        }
        if (TextUtils.isEmpty(serialsSql)) {
            return hasSchedule(attendee);
        }
        SQLiteDatabase db = db();
        if (db == null) {
            return false;
        }
        try (Cursor c = db.rawQuery("SELECT 1 FROM " + EVENTS + " WHERE friend_id = ? AND event_serial IN ("
                + serialsSql + ") LIMIT 1", new String[]{attendee.getOriginalSerial()})) {
            return c.moveToFirst();
        } catch (RuntimeException e) {
            Log.verbose(TAG, "isShared: " + e.getMessage());
            return false;
        }
    }

    /**
     * How many friends share the event.
     */
    public int countFor(long eventSerial) {
        return count("SELECT COUNT(DISTINCT friend_id) FROM " + EVENTS + " WHERE event_serial = ?", eventSerial);
    }

    /**
     * How many friends share the event and were not looked at yet.
     */
    public int getShareCount(long eventSerial) {
        return count("SELECT COUNT(DISTINCT friend_id) FROM " + EVENTS + " WHERE event_serial = ? AND seen = 0", eventSerial);
    }

    /**
     * Marks the shares of the event as seen.
     */
    public void markSeen(long eventSerial) {
        SQLiteDatabase db = db();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("seen", 1);
            db.update(EVENTS, values, "event_serial = ?", new String[]{Long.toString(eventSerial)});
        }
    }

    private int count(String sql, long eventSerial) {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        try (Cursor c = db.rawQuery(sql, new String[]{Long.toString(eventSerial)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * The serials of the events the friend shares, null when the friend is unknown.
     */
    public Long[] getEventSerials(String friendSerial) {
        SQLiteDatabase db = db();
        if (db == null || friendSerial == null) {
            return null;
        }
        List<Long> serials = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT event_serial FROM " + EVENTS + " WHERE friend_id = ?", new String[]{friendSerial})) {
            while (c.moveToNext()) {
                serials.add(c.getLong(0));
            }
        }
        return serials.toArray(new Long[0]);
    }

    /**
     * The friend of that serial; a friend with only the serial when unknown.
     */
    public Friend getFriend(String friendSerial) {
        SQLiteDatabase db = db();
        if (db != null && friendSerial != null) {
            try (Cursor c = db.rawQuery("SELECT _id, name, thumb_url, pic_url FROM " + FRIENDS + " WHERE _id = ?",
                    new String[]{friendSerial})) {
                if (c.moveToFirst()) {
                    return new Friend(c.getString(0), c.getString(1), c.getString(2), c.getString(3));
                }
            }
        }
        return new Friend(friendSerial);
    }

    public Friend getFriend(long friendSerial) {
        return getFriend(Long.toString(friendSerial));
    }

    /**
     * Loads all friends (columns _id, name, thumb_url, pic_url), by name.
     */
    public Loader<Cursor> createFriendsLoader(Context context) {
        return friendsLoader(context, "SELECT _id, name, thumb_url, pic_url FROM " + FRIENDS + " ORDER BY name", null);
    }

    /**
     * Loads the friends who share the event (same columns as {@link #createFriendsLoader(Context)}).
     */
    public Loader<Cursor> createFriendsLoader(Context context, long eventSerial) {
        return friendsLoader(context, "SELECT f._id, f.name, f.thumb_url, f.pic_url FROM " + FRIENDS + " f JOIN "
                + EVENTS + " e ON e.friend_id = f._id WHERE e.event_serial = ? GROUP BY f._id ORDER BY f.name",
                new String[]{Long.toString(eventSerial)});
    }

    /**
     * Loads all friends, e.g. to invite them (same as {@link #createFriendsLoader(Context)}).
     */
    public Loader<Cursor> createLoader(Context context) {
        return createFriendsLoader(context);
    }

    /**
     * The attendee a friend's serial stands for, null when the serial is no known attendee.
     */
    public DataObject getDataObject(String friendSerial) {
        if (TextUtils.isEmpty(friendSerial)) {
            return null;
        }
        try {
            Attendee attendee = new Attendee(Long.parseLong(friendSerial));
            return attendee.isValid() ? attendee : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Loads one friend (same columns as {@link #createFriendsLoader(Context)}).
     */
    public Loader<Cursor> createFriendLoader(Context context, long friendId) {
        return friendsLoader(context, "SELECT _id, name, thumb_url, pic_url FROM " + FRIENDS + " WHERE _id = ?",
                new String[]{Long.toString(friendId)});
    }

    private Loader<Cursor> friendsLoader(Context context, String sql, String[] args) {
        Context ctx = context != null ? context : Controller.getAppContext();
        SQLiteDatabase db = db();
        if (db == null) {
            return SqlCursorLoader.createEmpty(ctx);
        }
        return new SqlCursorLoader(ctx, db, sql, args);
    }
}
