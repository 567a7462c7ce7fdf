/*
 * Stores direct messages between the user and other attendees in the user database, with every row
 * scoped by the event code from getProductId. Messages arriving through insertMessage are stored
 * as already synchronised, while locally composed ones from sendMessage start unsynchronised.
 * getUnsynchronisedMessages hands those pending rows out, and markSynchronised flags them by row
 * id once they have been sent. The conversation and inbox loaders read the same table for display.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

public class DirectMessages extends UserDataBase {

    /**
     * Stores an incoming message with synchronised set to 1. CONFLICT_REPLACE makes a row that
     * clashes with an existing one replace it rather than fail. The method returns false only when
     * the insert reports -1.
     */
    public static boolean insertMessage(int other_attendee_serial, boolean sent, String message, String stime, String uuid) {
        final ContentValues values = new ContentValues();
        values.put("other_attendee_serial", other_attendee_serial);
        values.put("sent", sent);
        // Sent messages are stored as read, while received ones leave read unset here so they can
        // still be counted as unread.
        if (sent) {
            values.put("read", 1);
        }
        values.put("message", message);
        // The ISO-8601 input is rewritten in the same UTC format used for other rows, so that
        // sorting by timestamp in the loaders compares strings of one format.
        Date time = DateUtil.parseIso8601(stime);
        values.put("timestamp", DateUtil.formatUtcDateTime(time));
        values.put("synchronised", 1);
        values.put("pid", getProductId());
        values.put("uuid", uuid);

        // attempts to insert the row into the database
        long status = getUserDatabase().insertWithOnConflict("DirectMessages", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (status != -1) {
            return true;
        }
        return false;
    }

    /**
     * Queues a locally written message. Because synchronised is 0, getUnsynchronisedMessages picks
     * it up, and a fresh random UUID identifies it. No timestamp is written here.
     */
    public static void sendMessage(int other_attendee_serial, String message) {
        final ContentValues values = new ContentValues();
        values.put("other_attendee_serial", other_attendee_serial);
        values.put("sent", 1);
        values.put("message", message);
        values.put("synchronised", 0);
        values.put("read", 1);
        values.put("pid", getProductId());
        values.put("uuid", UUID.randomUUID().toString());

        getUserDatabase().insert("DirectMessages", null, values);
    }

    /**
     * Marks every message in the conversation with the given attendee as read, sent and received
     * alike, which removes them from getUnreadCount.
     */
    public static void markRead(int serial) {
        final ContentValues values = new ContentValues();

        values.put("read", 1);
        getUserDatabase().update("DirectMessages", values, "other_attendee_serial =? AND pid = ?", new String[]{Integer.toString(serial), getProductId()});
    }

    /**
     * Returns a loader which lists messages for a conversation
     *
     * @param context
     * @param attendee
     * @return
     */
    public static SqlCursorLoader getConversationLoader(Context context, long attendee) {
        final String[] COLUMNS = new String[]{"_id", "other_attendee_serial", "sent", "message", "timestamp", "synchronised"};
        final String where = "other_attendee_serial=? AND pid=?";
        final String[] whereArgs = new String[]{Long.toString(attendee), getProductId()};
        final String sort = "timestamp ASC";

        return new SqlCursorLoader(context, getUserDatabase(), "DirectMessages", COLUMNS, where, whereArgs, sort);
    }

    /**
     * Returns an aggregated loader from the Direct Messages table grouped by
     * `other_attendee_serial` and order by descending most recent message
     *
     * @param context
     * @return
     */
    public static SqlCursorLoader getInboxLoader(Context context) {
        // For each conversation this returns: the newest message text from a correlated subquery,
        // the message count, the number read, and the newest timestamp. The subquery and the outer query
        // each have their own pid placeholder.
        String sql = "SELECT _id," + "other_attendee_serial" + "," +
                "(" +
                "SELECT " + "message" + " FROM " + "DirectMessages" + " last_message " +
                " WHERE last_message." + "other_attendee_serial" + " = inbox." + "other_attendee_serial" + " AND " + "pid" + "=? " +
                "ORDER BY " + "timestamp" + " DESC" +
                ")" +
                ", count(*), sum(" + "read" + "), max(" + "timestamp" + ") AS " + "timestamp" +
                " FROM " + "DirectMessages" + " inbox WHERE " + "pid" + "=? GROUP BY " + "other_attendee_serial" + " ORDER BY " + "timestamp" + " DESC";
        SqlQuery query = new SqlQuery();
        query.appendRaw(sql);

        // Both arguments carry the same event code: the first fills the subquery placeholder and
        // the second fills the outer WHERE placeholder.
        return new SqlCursorLoader(context, getUserDatabase(), query.getSql(), new String[]{getProductId(), getProductId()});
    }

    /**
     * Returns the event code from the app info provider, or an empty string when it is null or
     * empty, so the query arguments never hold null.
     */
    private static String getProductId() {
        AppInfoProvider provider = Product.getInstance().getAppComponent(AppInfoProvider.class);
        String productId = provider.createInfo().getEventCode();
        if (TextUtils.isEmpty(productId)) return "";
        return productId;
    }

    /**
     * Lists unsynchronised messages as a cursor
     * @return
     */
    public static Cursor getUnsynchronisedMessages() {
        final String[] COLUMNS = new String[]{"_id", "other_attendee_serial", "sent", "message", "timestamp","uuid"};
        final String selection = "pid = ? AND synchronised=0";

        return getUserDatabase().query("DirectMessages", COLUMNS, selection, new String[]{getProductId()}, null, null, null);
    }


    /**
     * Returns unread count
     * @return the number of unread messages
     */
    public static int getUnreadCount() {
        final String[] COLUMNS = new String[]{"_id"};
        // Counts only received messages (sent=0) that have not yet been marked read.
        final String where = "pid = ? AND read=0 AND sent=0";
        final Cursor cursor = getUserDatabase().query("DirectMessages", COLUMNS, where,new String[]{getProductId()}, null, null, null);

        int unread = cursor.getCount();

        cursor.close();
        return unread;
    }

    /**
     * Mark the given message ids as synchronised
     * @param ids
     */
    public static void markSynchronised(List<Integer> ids) {
        final ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // The ids are joined straight into the IN list, so for example [3, 7] gives "_id IN (3,7)
        // AND pid = ?".
        getUserDatabase().update("DirectMessages", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getProductId()});

    }
}
