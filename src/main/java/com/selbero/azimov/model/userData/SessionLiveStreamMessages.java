/*
 * Stores a session's live-stream messages in the SessionLiveStreamMessages table of the user
 * database and builds the queries and loaders that read them back. A message written on the device
 * gets a random uuid and synchronised=0. queryUnsynced returns such rows for the current pid and
 * stream, and markSynced sets the flag to 1 once the caller has sent them. Server copies arrive
 * through saveSyncedMessage, which replaces any row holding the same uuid because that column is
 * UNIQUE. orig_uuid splits top-level messages (createMessagesLoader) from replies to one message
 * (createThreadLoader).
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * App session live stream messages.
 */
public class SessionLiveStreamMessages extends UserDataBase {

	/** Status of the message */
	public enum StreamStatus {
		ALLOWED,
		UNMODERATED,
		REJECTED,
		MODERATOR
	}

	/**
	 * Stream types - short code.
	 */
	public enum StreamType {
		//Text message
		MESSAGE("m"),
		TWEET("t"),
		//Photo message
		PHOTO("p");

		public final String shortName;

		StreamType(String shortName) {
			this.shortName = shortName;
		}

		/**
		 * Get stream type by short code. Message is default fallback.
		 */
		public static StreamType fromShortName(String shortName) {

			for (StreamType x : StreamType.values()) {
				if (x.shortName.equals(shortName)) {
					return x;
				}
			}

			// An unknown short code falls back to MESSAGE, and so does null, since equals(null) is
			// false for every constant; for example "x" gives MESSAGE.
			return MESSAGE;
		}
	}

	/**
	 * Create table for stream messages.
	 */
	public static final String createTableSql =
			"CREATE TABLE SessionLiveStreamMessages ( " +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"attendee_serial INTEGER, " +
					"stream_id TEXT, " +
					"pid TEXT, " +
					"message TEXT, " +
					"timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
					"synchronised INTEGER DEFAULT(0), " +
					"stream_type TEXT, " +
					"uuid TEXT UNIQUE, " +
					"orig_uuid TEXT, " +
					"status TEXT DEFAULT('" + StreamStatus.UNMODERATED.name().toLowerCase() + "')," +
					"visible INTEGER DEFAULT(1)," +
					"anonymous INTEGER DEFAULT(0)" +
					");";

    /**
     * Insert synced message from server.
     */
    public static void saveSyncedMessage(String uuid, int attendeeId, String streamId, String message, StreamType type,
                                         String timestampUtc, StreamStatus status, int visible,
                                         String origUuid, boolean anonymous) {

		//Insert synced message
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid);
		cv.put("attendee_serial", attendeeId);
		cv.put("stream_id", streamId);
		cv.put("stream_type", type.shortName);
        cv.put("status", status.name().toLowerCase());
		cv.put("message", message);
        // The server's ISO 8601 time is rewritten in DateUtil's UTC date-time form, while rows
        // from insertLocalMessage get the column default CURRENT_TIMESTAMP.
        cv.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestampUtc)));
		cv.put("synchronised", 1);
		cv.put("pid", getPid());
		cv.put("visible", visible);
		cv.put("orig_uuid", origUuid);
		cv.put("anonymous", anonymous ? 1 : 0);


		SQLiteDatabase db = UserData.getInstance().getDatabase();
		// With REPLACE, a row that already has this uuid is deleted and a new one is inserted, so
		// that message gets a new _id.
		db.insertWithOnConflict("SessionLiveStreamMessages", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE
		);
	}


	/**
	 * Insert unsynced message.
	 */
	public static void insertLocalMessage(String streamId, String message, StreamType type, String origUuid,
	                                      boolean anonymous) {

		//Insert without synced message
		ContentValues cv = new ContentValues();
		cv.put("attendee_serial", AttendeeApi.getInstance().getAttendeeId());
		cv.put("stream_id", streamId);
		cv.put("stream_type", type.shortName);
		cv.put("message", message);
		// A flag of 0 is what makes queryUnsynced return this row until markSynced sets it to 1.
		cv.put("synchronised", 0);
		cv.put("pid", getPid());
		// Each local message gets a fresh random uuid. If a server copy later arrives with the
		// same uuid, saveSyncedMessage replaces this row.
		cv.put("uuid", UUID.randomUUID().toString());
		cv.put("orig_uuid", origUuid);
		cv.put("anonymous", anonymous ? 1 : 0);


		SQLiteDatabase db = UserData.getInstance().getDatabase();
		// The returned id is the new row id, or -1 if the insert failed; it is only logged.
		long id = db.insert("SessionLiveStreamMessages", null, cv);
		Log.verbose("SessionLiveStreamMessages", "Added " + id);
	}

	/**
	 * Get the product id, empty if not set.
	 */
	private static String getPid() {
		Product p = Product.getInstance();
		// The pid scopes rows to the current app code. Null or empty becomes "", so the "pid = ?"
		// filters still bind a value.
		String pid = p.getAppComponent(AppInfoProvider.class).createInfo().getAppCode();
		if (TextUtils.isEmpty(pid)) pid = "";

		return pid;
	}

    /**
     * Return message visibility estate for given attendee serial, in given session
	 * @return {@link SqlCursorLoader} args.
     */
	private static String[] getVisibilityArgs(String sessionId) {
		// The order must match the three placeholders in getMessagesSelection: stream_id, then
		// visible="1", then the current attendee's serial, so the user also sees their own hidden
		// messages.
		return new String[]{sessionId, "1", Long.toString(AttendeeApi.getInstance().getAttendeeId())};
	}

    /**
     * Start the cursor loader that loads the list of session messages.
     */
	public static SqlCursorLoader createMessagesLoader(Context c, String sessionId) {

		//Init
		String projection[] = {
				"_id",
				"attendee_serial",
				"message",
				"stream_type",
                "timestamp",
				"synchronised",
                "status",
                "uuid",
                "orig_uuid",
				"anonymous"
		};
		String where = getMessagesSelection();
		String[] whereArgs = getVisibilityArgs(sessionId);
		String order = "timestamp DESC";

		//Do the load
		return new SqlCursorLoader(
				c,
				UserData.getInstance().getDatabase(),
				"SessionLiveStreamMessages",
				projection, where, whereArgs, order
		);
	}

	/**
	 * Start loading thread replies.
	 */
	public static SqlCursorLoader createThreadLoader(Context c, String sessionId, String origUuid) {

		String projection[] = {
				"_id",
				"attendee_serial",
				"message",
				"stream_type",
				"timestamp",
				"synchronised",
				"status",
				"uuid",
				"orig_uuid",
				"anonymous"
		};
		// Replies are filtered only by stream, visible=1 and the parent uuid, with no pid or
		// own-message clause, and are listed oldest first.
		String where = "stream_id=? AND (visible=?)"
				+ " AND orig_uuid=?";
		String[] whereArgs = new String[]{ sessionId, "1", origUuid };
		String order = "timestamp ASC";

		//Do the load
		return new SqlCursorLoader(
				c,
				UserData.getInstance().getDatabase(),
				"SessionLiveStreamMessages",
				projection, where, whereArgs, order
		);
	}

	/**
	 * Query all messages unsynced.
	 */
	public static Cursor queryUnsynced(String streamId) {

		//Init
		String projection[] = {
				"_id",
				"uuid",
				"stream_type",
                "message",
                "timestamp",
				"orig_uuid",
				"anonymous"
		};
		String where = "pid = ? AND stream_id = ? AND " +
								"synchronised=0";
		String[] whereArgs = new String[]{getPid(), streamId};
		String order = null;

		SQLiteDatabase db = UserData.getInstance().getDatabase();
		return db.query("SessionLiveStreamMessages",
				projection,
				where, whereArgs, null, null, order);
	}

	/**
	 * Mark messages as synced.
	 */
	public static void markSynced(List<Integer> ids) {

		//Init
		ContentValues cv = new ContentValues();
		cv.put("synchronised", 1);

		//Update
		SQLiteDatabase db = UserData.getInstance().getDatabase();
		// The ids are joined into the IN list, so [3, 7] gives "_id IN (3,7) AND pid = ?". The pid
		// check leaves rows of another app code untouched.
		db.update("SessionLiveStreamMessages",
				cv,
				"_id IN (" + TextUtils.join(",", ids) + ") " +
						"AND pid = ?",
				new String[]{getPid()}
				);
	}

    /**
     * Selection of the top level messages visible to everyone or sent by the given attendee.
     */
	private static String getMessagesSelection() {
		// orig_uuid counts as top-level both when it is SQL NULL and when it holds the text
		// 'null', which a stringified missing value produces.
		return "stream_id=? AND (visible=? OR attendee_serial=?)" +
				" AND (orig_uuid IS NULL OR orig_uuid = 'null') ";
	}
}
