/*
 * Maps rows of the action_links table to ActionLink objects and builds the SQL that selects them
 * for a parent, a page or a section. Each query path (loadByParent, buildQuery behind
 * createLoader, querySectionsForParent, getActionTypesForPage) appends the same fragment from
 * buildPlatformFilter. That fragment keeps only rows whose action_type is a lowercase ActionType
 * name and whose platform, tablet and landscape columns match the device or are blank. Row queries
 * take their column list from getProjection, which aliases serial as _id so the constructor can
 * read it, and adds the access columns only when the table has them.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.EnumSet;

import net.sqlcipher.database.SQLiteException;

public class ActionLink {

	/**
	 * The names, lowercased by getActionTypeList, form the IN list of allowed action_type values;
	 * the constructor upper-cases the stored value to map it back to a constant.
	 */
	public enum ActionType {
		RSS, YOUTUBE, WEBSITE, HTML, PDF, ABOUTUS, BANNER, SUBGROUP, EMAIL, UAINBOX, AURASMA, GROUPME, ROW, COLUMN, BLANK, APP_PREFERENCES, RATE_THIS_APP, TELL_A_FRIEND, SEND_FEEDBACK, HTMLTILE;
	}

	public String linkId;
	public String title;
	public String pictureUrl;

	public ActionType actionType;
	public String actionValue;
	public String pictureSize;
	public String accessRestriction;
	public String accessEffect;

	/**
	 * Reads a row shaped like getProjection's output. If action_type is null or not an enum name,
	 * the exception is logged and actionType, actionValue and pictureSize stay null; the access
	 * fields are read only when the cursor has both columns.
	 */
	public ActionLink(Cursor c) {
		try {
			linkId = c.getString(c.getColumnIndexOrThrow("_id"));
			title = c.getString(c.getColumnIndexOrThrow("title"));
			pictureUrl = c.getString(c
					.getColumnIndexOrThrow("picture_url_android"));
			actionType = ActionType.valueOf(c.getString(
					c.getColumnIndexOrThrow("action_type")).toUpperCase());
			actionValue = c.getString(c.getColumnIndexOrThrow("action_value"));
			pictureSize = c.getString(c
					.getColumnIndexOrThrow("picture_size"));
		} catch (Exception e) {
			Log.verbose("ActionLink",
					"Error in ActionLink constructor");
		}
		if ((c.getColumnIndex("access_restriction") != -1)
				&& (c.getColumnIndex("access_effect") != -1)) {
			accessRestriction = c.getString(c
					.getColumnIndexOrThrow("access_restriction"));
			accessEffect = c.getString(c
					.getColumnIndexOrThrow("access_effect"));
		}
	}

	public static Cursor getActionTypesForPage(String pageId, boolean isTablet, boolean isLandscape) {
		String typeVals = getActionTypeList();
		SqlQuery.Builder sq = new SqlQuery.Builder();
		sq.setTable("action_links");
		sq.setDistinct(true);
		sq.setColumns(new String[]{"action_type"});
		sq.appendWhereArgs("navigation_page_ref = ?", pageId);
		sq.appendWhere(buildPlatformFilter(typeVals, isTablet, isLandscape));
		return Database.getSqliteDb().rawQueryFromBuilder(sq.build());
	}

	/**
	 * Builds the SQL IN list from every ActionType, quoted, lowercased and comma-separated: RSS
	 * then YOUTUBE gives 'rss','youtube'. The empty check puts a comma before every entry but the
	 * first.
	 */
	private static String getActionTypeList() {
		StringBuilder typeVals = new StringBuilder();
		for (ActionLink.ActionType t : EnumSet.allOf(ActionLink.ActionType.class)) {
			if (!typeVals.toString().equals("")) {
				typeVals.append(",");
			}
			typeVals.append("'");
			typeVals.append(t.name().toLowerCase());
			typeVals.append("'");
		}
		return typeVals.toString();
	}

	/**
	 * Query actions by parent ID
	 *
	 */
	public static Cursor loadByParent(Context context, String parentId, boolean isTablet, boolean isLandscape) {

		String typeValues = getActionTypeList();

		final String query = "SELECT " + getProjection().join() + " FROM action_links WHERE parent_ref = ?"
				+ buildPlatformFilter(typeValues, isTablet, isLandscape) + " ORDER BY sort_order, serial";

		return Database.getSqliteDb().rawQueryArgs(query, new String[]{parentId});

	}

	/**
	 * Wraps buildQuery's SQL and its bound arguments in a SqlCursorLoader over the app database.
	 */
	public static SqlCursorLoader createLoader(Context context, String parentSectionId, String sectionId, String pageId, boolean isTablet, boolean isLandscape) {

		final SqlQuery q = buildQuery(context, parentSectionId, sectionId, pageId, isTablet, isLandscape);
		return new SqlCursorLoader(context, q, Database.getSqliteDb().getDatabase());

	}

	private static SqlQuery buildQuery(Context context, String parentSectionId, String sectionId, String pageId, boolean isTablet, boolean isLandscape) {

		SqlQuery q = new SqlQuery();

		// build query string
		q.appendRaw("SELECT ");
		q.appendRaw(getProjection().join());
		// A NULL reference means the link applies to every section, parent or page, and page 0
		// also matches any page; the three args are added in the same order as their placeholders.
		q.appendRaw(" FROM action_links WHERE (action_sections_ref IS NULL OR action_sections_ref = ?)");
		q.addArg(parentSectionId);
		q.appendRaw(" AND (parent_ref IS NULL OR parent_ref = ?)");
		q.addArg(sectionId);
		q.appendRaw(" AND (navigation_page_ref IS NULL OR navigation_page_ref = 0 OR navigation_page_ref = ?)");
		q.addArg(pageId);
		q.appendRaw(buildPlatformFilter(getActionTypeList(), isTablet, isLandscape));
		q.appendRaw(" ORDER BY sort_order, serial");

		return q;

	}

	private static Projection getProjection() {

		Projection projection = new Projection("serial as _id", "title",
				"picture_url_android", "action_type", "action_value", "picture_size");
		Cursor c = null;
		try {
			SqliteDB db = Database.getSqliteDb();
			if (db == null) {
				return projection;
			}
			c = db.rawQuery("SELECT * FROM action_links");
			if (c == null) {
				return projection;
			}
			// getColumnIndexOrThrow throws when a column is missing, so a table without either
			// access column ends in the catch below and the six-column projection is returned.
			if ((c.getColumnIndexOrThrow("access_restriction") != -1)
					&& (c.getColumnIndexOrThrow("access_effect") != -1)) {
				projection = new Projection("serial as _id", "title", "picture_url_android", "action_type",
						"action_value", "picture_size", "access_restriction", "access_effect");
			}
		} catch (SQLiteException e) {
			Log.verbose("ActionLink", "getProjection" + e.getMessage());
		} catch (Exception e) {
			Log.verbose("ActionLink", "Error in getProjection");
		} finally {
			DatabaseUtil.closeQuietly(c);
		}
		return projection;
	}

	public static Cursor querySectionsForParent(String parentId, String sectionId, boolean isTablet, boolean isLandscape) {

		SqlQuery q = new SqlQuery();

		q.appendRaw("SELECT DISTINCT action_sections_ref, name");
		q.appendRaw(" FROM action_links a");
		q.appendRaw(" LEFT JOIN action_sections s ON s.serial = a.action_sections_ref");
		q.appendRaw(" WHERE parent_ref = ? ");
		q.addArg(parentId);
		// A sectionId of "-1" skips the page filter, returning sections across all pages under the
		// parent.
		if (!TextUtils.equals(sectionId, "-1")) {
			q.appendRaw(" AND navigation_page_ref = ?");
			q.addArg(sectionId);
		}
		q.appendRaw(" AND action_sections_ref IS NOT NULL");
		q.appendRaw(buildPlatformFilter(getActionTypeList(), isTablet, isLandscape));
		q.appendRaw(" ORDER BY s.sort_order, s.serial");

		return Database.getSqliteDb().rawQueryFromBuilder(q);

	}

	/**
	 * Returns a fragment starting with " AND", so it must follow an existing WHERE condition. With
	 * isTablet true and isLandscape false it requires tablet '1' and landscape '0', and each check
	 * also passes when the column is NULL or empty.
	 */
	private static String buildPlatformFilter(String typeValues, boolean isTablet, boolean isLandscape) {
		return " AND action_type IN (" + typeValues + ")" + " AND (platform = 'android'" +
				" OR platform = 'all'" +
				" OR platform IS NULL OR platform = '')" +
				" AND (tablet = '" + (isTablet ? "1" : "0") + "' OR tablet IS NULL OR tablet = '') AND (" +
				"landscape = '" + (isLandscape ? "1" : "0") + "' OR landscape IS NULL OR landscape = '')";

	}

}
