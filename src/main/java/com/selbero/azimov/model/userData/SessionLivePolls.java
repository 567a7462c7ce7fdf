package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

/**
 * App event live poll.
 */
public class SessionLivePolls extends UserDataBase {

	public enum PollType {SINGLE, MULTI}

	public enum PollChartType {HORZ, VERT}

    /** Options of the poll */
	private final List<String> options;
    /** Results of the poll */
	private final List<Integer> results;
    /** Answers of the user */
	private final List<Integer> answers;
    /** Number of people who participated in the poll */
	private final int numUsers;
    /** Single or multiple choice */
	private final PollType type;
    /** Id of the poll group, null if not grouped */
	private final Integer groupId;
    /** Main question */
	private final String question;

	private final int pollId;
    /** True if user's answers were sent successfully */
    private final boolean answersSent;
	private final Date timeClose;
	private final Date timeOpen;
	private final String pvalue;

	/**
	 * Create poll item.
	 *
	 * @param cursor cursor positioned on a row of the {@link #getProjection(Context, boolean)} columns
	 */
	public SessionLivePolls(Cursor cursor) {
		// Columns are read by position, so this order must match getProjection(); index 10
		// (chart_type) and index 11 (header) are skipped here.
		pollId = cursor.getInt(0);
		question = cursor.getString(1);
		// save() stores the type in lower case, so it is upper-cased to match the enum names; any
		// other value makes valueOf throw.
		type = PollType.valueOf(cursor.getString(2).toUpperCase());
		options = Util.parseStringList(cursor.getString(3));
		results = Util.parseIntegerList(cursor.getString(4));
		numUsers = cursor.getInt(5);
		answers = Util.parseIntegerList(cursor.getString(6));
		answersSent = cursor.getInt(7) == 1;
		timeClose = DateUtil.parseUtcDateTime(cursor.getString(8));
		// getInt would return 0 for SQL NULL, so NULL is checked first to keep "not grouped"
		// distinct from group 0.
		groupId = cursor.isNull(9) ? null : cursor.getInt(9);
		pvalue = cursor.getString(12);
		timeOpen = DateUtil.parseUtcDateTime(cursor.getString(13));
	}

	/**
	 * Returns projection.
	 */
	public static String[] getProjection(Context context, boolean selectTypeHeader) {
		// Quotes are doubled so that the header text can be used inside an SQL string literal
		String headerOpen = context.getString(R.string.live_polls_open).replace("'", "''");
		String headerClosed = context.getString(R.string.live_polls_closed).replace("'", "''");

		//NOTE: when changing fields, make sure to update the cursor index
		return new String[]{
				"_id", "question", "type", "options",
				"results", "num_users", "answers", "answers_sent",
				"time_close", "group_id", "chart_type",
				(selectTypeHeader
						? "CASE WHEN time_close <= datetime('now') THEN '" + headerClosed + "' ELSE '" + headerOpen + "' END"
						: "''") + " AS " + "header",
				"pvalue", "time_open"
		};
	}

	/**
	 * Query all live poll answers that are not yet sent.
	 */
	public static Cursor queryUnsentAnswers(String sessionId) {
		SQLiteDatabase db = UserData.getInstance().getDatabase();
		// Only rows that have answers stored and are not yet flagged as sent; the caller owns and
		// must close the cursor.
		return db.query("SessionLivePolls", new String[]{
						"_id", "answers",
				},
				"pid = ? AND session_id = ? AND answers_sent=0 AND answers IS NOT NULL",
				new String[]{getPid(), sessionId},
				null,
				null,
				null
		);
	}

	/**
	 * Marks answers as sent to server.
	 */
	public static void markAnswersSent(List<Integer> pollIds) {

		ContentValues cv = new ContentValues();
		cv.put("answers_sent", 1);

		SQLiteDatabase db = UserData.getInstance().getDatabase();
		// The ids are joined straight into the IN list; the pid filter keeps rows of other
		// products unchanged.
		db.update("SessionLivePolls",
				cv, "_id IN (" + TextUtils.join(",", pollIds) + ") AND pid = ?",
				new String[]{getPid()}
		);
	}

	/**
	 * Update selected poll answers.
	 */
	public static void updateAnswers(String sessionId, int pollId, JSONArray answers, boolean sent) {

		ContentValues cv = new ContentValues();
		cv.put("answers", answers.toString());
		// When sent is false the flag is left as it was, not reset to 0.
		if (sent) {
			cv.put("answers_sent", 1);
		}

		SQLiteDatabase db = UserData.getInstance().getDatabase();
		db.update("SessionLivePolls",
				cv,
				"pid = ? AND session_id = ? AND _id=?",
				new String[]{getPid(), sessionId, Integer.toString(pollId)}
		);
	}

	/**
	 * Saves poll data.
	 *
	 * @param results Optional
	 */
	public static void save(String sessionId, Integer pollId, String question, PollType type,
	                        String options, String timestamp, String results, int numUsers,
	                        String timeOpen,
	                        String timeClose,
	                        Boolean active,
	                        Integer groupId,
	                        SessionLivePolls.PollChartType chartType,
	                        String pvalue
	) {

		//Insert data
		ContentValues cv = new ContentValues();
		// Only non-null values are put, so an update leaves all other columns unchanged.
		if (question != null) {
			cv.put("question", question);
		}
		if (type != null) {
			cv.put("type", type.name().toLowerCase());
		}
		if (options != null) {
			cv.put("options", options);
		}
		if (results != null) {
			cv.put("results", results);
		}
		// A negative count means "not given" and keeps the stored num_users.
		if (numUsers > -1) {
			cv.put("num_users", numUsers);
		}

		if (active != null) {
			cv.put("active", active);
		}

		if (groupId != null) {
			cv.put("group_id", groupId);
		}
		if (pvalue != null) {
			cv.put("pvalue", pvalue);
		}
		if (chartType != null) {
			cv.put("chart_type", chartType.name().toLowerCase());
		}
		if (timestamp != null) {
			// ISO 8601 input is stored in the UTC format that the queries compare against
			// datetime('now').
			cv.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
		}

		// The literal string "null" is treated like a missing value, so it never overwrites a
		// stored time.
		if (timeOpen != null && !timeOpen.equals("null")) {
			cv.put("time_open", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timeOpen)));
		}
		if (timeClose != null && !timeClose.equals("null")) {
			cv.put("time_close", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timeClose)));
		}

		//See if item exists
		boolean exists = false;
		SQLiteDatabase db = UserData.getInstance().getDatabase();
		// Existence is checked on _id alone, while the update below also requires a matching pid
		// and session_id.
		Cursor c = db.query("SessionLivePolls", new String[]{"_id"},
				"_id=?",
				new String[]{Integer.toString(pollId)},
				null,
				null,
				null
		);
		exists = c.getCount() > 0;
		c.close();

		//Update if exists
		if (exists) {
			db.update("SessionLivePolls",
					cv,
					"pid = ? AND session_id = ? AND _id=?",
					new String[]{getPid(), sessionId, Integer.toString(pollId)}
			);
		} else {

			//Insert new record
			cv.put("_id", pollId);
			// Owner columns are set only on insert, so an update never moves a poll to another
			// session or product.
			cv.put("session_id", sessionId);
			cv.put("pid", getPid());

			db.insert("SessionLivePolls", null, cv);
		}
	}

	/**
	 * Get the product id, empty if not set.
	 */
	private static String getPid() {
		Product p = Product.getInstance();
		String pid = p.getAppComponent(AppInfoProvider.class).createInfo().getEventCode();
		// A null product id becomes "" so the query arguments never hold null.
		if (TextUtils.isEmpty(pid)) pid = "";

		return pid;
	}

	/**
	 * Start the cursor loader that loads the other polls of the given group.
	 */
	public static SqlCursorLoader createGroupLoader(Context c, Integer groupId) {

		//Init
		String projection[] = SessionLivePolls.getProjection(c, false);
		String where = "group_id = ? AND _id != ?";
		// The group id equals the id of the first poll, so excluding it leaves only the other
		// poll. Example: group 7 with polls 7 and 9 loads 9.
		String[] whereArgs = new String[]{groupId.toString(), groupId.toString()};
		String order = null;

		//Do the load
		return new SqlCursorLoader(
				c,
				UserData.getInstance().getDatabase(),
				"SessionLivePolls",
				projection, where, whereArgs, order
		);
	}

	/**
	 * Start the cursor loader that loads the poll with the given id.
	 */
	public static SqlCursorLoader createSingleLoader(Context c, Integer pollId) {

		//Init
		String projection[] = SessionLivePolls.getProjection(c, false);
		String where = "_id = ?";
		String[] whereArgs = new String[]{pollId.toString()};
		String order = null;

		//Do the load
		return new SqlCursorLoader(
				c,
				UserData.getInstance().getDatabase(),
				"SessionLivePolls",
				projection, where, whereArgs, order
		);
	}

	/**
	 * Start cursor loader that lists all session live polls.
	 */
	public static SqlCursorLoader createSessionLoader(Context c, String sessionId) {
		String projection[] = SessionLivePolls.getProjection(c, true);

		// Polls without time_open show at once; polls opening later stay hidden until then.
		String where = "pid = ? AND session_id=? AND active=1 AND (time_open <= datetime('now') OR time_open IS NULL)";
		String[] whereArgs = new String[]{getPid(), sessionId};
		// Rows with the latest close time come first; polls with equal close times sort by id.
		String order = "time_close DESC, _id ASC";

		return new SqlCursorLoader(
				c,
				UserData.getInstance().getDatabase(),
				"SessionLivePolls",
				projection, where, whereArgs, order
		);
	}

	/**
	 * Get question.
	 */
	public String getQuestion() {
		return question;
	}

	/**
	 * Get results.
	 */
	public List<Integer> getResults() {
		return results;
	}

	/**
	 * Get position in poll group. Null if no group.
	 */
	public Integer getGroupPosition() {

		//Has group
		if (groupId == null) {
			return null;
		}

		//Left or right
		if (groupId == pollId) {
			//Container for next poll
			return 1;
		} else {
			//Target of other poll
			return 2;
		}
	}

	/**
	 * Time close.
	 */
	public Date getTimeClose() {
		return timeClose;
	}

	/**
	 * Time open
	 */
	public Date getTimeOpen() {
		return timeOpen;
	}

	public boolean isAnswersSent() {
		return answersSent;
	}

	/**
	 * Is it closed.
	 */
	public boolean isClosed() {
		return timeClose.before(DateUtil.now());
	}

	/**
	 * Is multiple choice.
	 */
	public boolean isMulti() {
		return type == PollType.MULTI;
	}

	/**
	 * Get a group of polls (1 or 2 items).
	 */
	public List<SessionLivePolls> getGroupPolls() {

		Integer position = getGroupPosition();

		//Does not have grouped polls?
		if (position == null) {
			// Returns an immutable list.
			return Collections.singletonList(this);
		}

		SessionLivePolls other = loadOtherPoll();
		if (other == null) {
			// Partner poll is not stored locally yet.
			return Collections.singletonList(this);
		}

		//Has two polls
		List<SessionLivePolls> res = new ArrayList<>(2);
		// The poll whose id equals groupId is always first, so both polls of a group return the
		// same order.
		if (position == 1) {
			res.add(this);
			res.add(other);
		} else {
			//Target of other poll
			res.add(other);
			res.add(this);
		}

		return res;
	}

	/**
	 * Get answers.
	 */
	public List<Integer> getAnswers() {
		return answers;
	}

	/**
	 * Get poll id.
	 */
	public int getPollId() {
		return pollId;
	}

	/**
	 * Get number of user who participated.
	 */
	public int getNumUsers() {
		return numUsers;
	}

	public List<String> getOptions() {
		return options;
	}

	/**
	 * Other poll of the group, null if not grouped or not stored locally.
	 */
	public SessionLivePolls loadOtherPoll() {

		//Init
		Context c = Controller.getAppContext();

		//Get position
		Integer position = getGroupPosition();
		if (position == null) {
			return null;
		}

		//Get the loader for the other poll
		SqlCursorLoader pollLoader;
		// The first poll finds its partner through the group; the second loads the first directly
		// by id groupId.
		if (position == 1) {
			pollLoader = SessionLivePolls
					.createGroupLoader(c, groupId);
		} else {
			pollLoader = SessionLivePolls
					.createSingleLoader(c, groupId);
		}

		//Load the other poll
		Cursor groupCursor = pollLoader.loadInBackground();
		try {
			// Only the first matching row is read, and the query runs on the calling thread.
			if (!groupCursor.moveToFirst()) {
				return null;
			}
			return new SessionLivePolls(groupCursor);
		} finally {
			groupCursor.close();
		}
	}

	/**
	 * Return pvalue.
	 */
	public String getPvalue() {
		return pvalue;
	}
}
