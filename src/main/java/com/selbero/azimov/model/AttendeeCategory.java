/*
 * Represents an attendee category from the attendee database and builds the loader that lists
 * categories with at least one linked attendee. queryCategories joins attendee_category_links and
 * can narrow the list by a top filter. When both permission tables exist, it reuses
 * Attendee.hasPermissionTables and the same permission rule, so a category appears only if one of
 * its attendees may be shown. Instances load their title lazily through TITLE_QUERY or take it
 * from setTitle.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeCategory extends DataObject {

	///////////////////////////////////////////////////////////////////////////
	//
	// member variables
	//
	///////////////////////////////////////////////////////////////////////////

	/** The query that will get the title. */
	private static final DataObject.RowQuery TITLE_QUERY = new DataObject.RowQuery(
			"SELECT title FROM attendee_category WHERE serial = ?1") {
		@Override
		protected SQLiteDatabase openDatabase() {
			return AttendeeDbUtil.getSqliteDatabase();
		}

		@Override
		protected void hydrateFromCursor(DataObject obj, Cursor c) throws SQLException {
			AttendeeCategory category = (AttendeeCategory) obj;
			// The title becomes the object's name, which toString returns.
			category.name = SqliteDB.getStringOr(c, 0, null);
		}
	};

	///////////////////////////////////////////////////////////////////////////
	//
	// constructor
	//
	///////////////////////////////////////////////////////////////////////////

	/** Create an attendee category with the given serial. */
	public AttendeeCategory(long serial) {
		super(serial);
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// static utility functions
	//
	///////////////////////////////////////////////////////////////////////////

	public static boolean hasMultipleCategories(Context context) {

		// Runs the category query synchronously on the calling thread. A missing database, a
		// failed load, or zero or one rows gives false, and the cursor is closed before returning.
		SqlCursorLoader loader = getCategories(context);

		if (loader != null) {
			Cursor c = null;
			try {
				c = loader.loadInBackground();
			} catch (Exception e) {
				Log.errorWithThrowable("AttendeeCategory", "atLeastTwoCategory", e);
			}

			if (c != null) {
				boolean result = c.getCount() > 1;
				c.close();

				return result;
			}
		}

		return false;
	}

	/**
	 * Build a loader to get all the attendee categories that have at least one
	 * attendee.
	 *
	 * @param context
	 *            The context to use for the cursor.
	 * @return cursor loader that will query attendee categories.
	 */
	public static SqlCursorLoader getCategories(Context context) {
		return queryCategories(context, null);
	}

	/**
	 * Unlike the Attendee queries, this returns null rather than an empty loader when there is no
	 * attendee database. The inner join on attendee_category_links drops categories without links,
	 * and DISTINCT collapses one row per link into one per category. topFilterType is bound as a
	 * single value and compared without case.
	 */
	public static SqlCursorLoader queryCategories(Context context,
												  String topFilterType) {
		final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
		if (db == null) {
			return null;
		}

		SqlQuery query = new SqlQuery();
		query.appendRaw("SELECT distinct ac.serial AS _id, ac.title, ac.picture_url FROM attendee_category as ac JOIN attendee_category_links AS acl on category = ac.serial");

		if (!TextUtils.isEmpty(topFilterType)) {
			query.appendRaw(" JOIN attendee AS a ON acl.attendee = a.serial JOIN attendee_top_filter AS atf ON a.attendee_top_filter_ref = atf.uid AND atf.uid IN ( ? ) COLLATE NOCASE");
			query.addArg(topFilterType);
		}

		boolean hasPermissions = Attendee.hasPermissionTables();
		if (hasPermissions) {
			// A second attendee alias, at, carries the permission joins so they do not depend on
			// the top-filter join being present.
			query.appendRaw(" JOIN attendee AS at ON acl.attendee = at.serial");
			query.appendRaw(" LEFT JOIN attendee_permission_links AS apl ON at.serial = apl.attendee ");
			query.appendRaw(" LEFT JOIN permission AS p ON p.serial = apl.permission");
		}

		query.appendRaw(" WHERE ac.active = 1");

		if (hasPermissions) {
			List<String> userPermissions = Sync.getUserPermissions();
			// A category passes if any linked attendee has no permission link or has a permission
			// in the user's list.
			query.appendRaw(" AND (p.permission IN ('" + TextUtils.join("','", userPermissions) + "') OR p.permission IS NULL)");
		}

		query.appendRaw(" ORDER BY ac.sort_order, ac.title");

		return new SqlCursorLoader(context, query, db);
	}

	@Override
	protected SqliteDB getDatabase() {
		final SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
		if (db == null) {
			return null;
		}
		return new SqliteDB(db);
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// getters & setters overrides
	//
	///////////////////////////////////////////////////////////////////////////

	@Override
	public String getTableName() {
		return "attendee_category";
	}

	@Override
	public String getExtraInfo() {
		return "/attendees";
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// base overrides
	//
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void load() {
		TITLE_QUERY.hydrate(this);
	}

	public void setTitle(String title) {
		// Sets the name directly and marks the object loaded, so a caller that already has the
		// title can skip TITLE_QUERY.
		loaded = true;
		this.name = title;
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Equality requires the exact AttendeeCategory class, so subclasses never compare equal,
		// and then depends only on serial.
		if (o != null && AttendeeCategory.class == o.getClass()) {
			DataObject that = (DataObject) o;
			return this.serial == that.serial;
		}
		return false;
	}

	@Override
	public String getTypeName() {
		return "attendee_category";
	}
}
