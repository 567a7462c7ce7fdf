/*
 * Stores venue favourites in the user database, one row per venue serial and event code (pid),
 * which getPid supplies for every query. The active column is both the on/off flag and the
 * ranking, with 0 meaning not a favourite. Each change resets the synchronised and synchronisedext
 * flags. The two unsynchronised cursors read rows whose flag is 0, and markSynchronised sets
 * synchronised back to 1 afterwards. createVenueLoader builds a separate query on the venue table
 * for listing the venues.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.table.VenueTable;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Collection;
import java.util.Date;

public class VenueFavorites extends UserDataBase {

  public static boolean isFavorite(Context context, long serial) {
    final String[] columns = new String[]{"serial"};
    final String selection = "serial = ? AND pid = ? AND active >= 1";
    final String[] args = new String[]{Long.toString(serial), getPid()};

    Cursor cursor = UserDataBase.getUserDatabase().query("VenueFavorites", columns, selection, args, null, null, null);
    // True only when a row exists with active at 1 or more. A row that has been deactivated to 0
    // counts as not a favourite.
    boolean result = cursor.moveToFirst();
    cursor.close();

    return result;
  }

  public static int cycleRanking(Context context, Venue venue, int currentRanking) {
    final int maxRanking = RankingFavorite.getRankingCount();
    // Steps the ranking forward and wraps to 0. For example, with a ranking count of 4, rankings
    // go 0→1→2→3→0. Reaching 0 deactivates the row, reaching 1 creates or reactivates it, and any
    // other value only updates the existing row.
    final int ranking = (currentRanking + 1) % maxRanking;

    if (ranking == 0) {
      deactivateFavorite(venue);
    } else if (ranking == 1) {
      addFavorite(venue);
    } else {
      updateRanking(context, venue, ranking);
    }
    return ranking;
  }

  public static void markSynchronised(Collection<Integer> ids) {
    ContentValues values = new ContentValues();
    values.put("synchronised", 1);
    // The ids are joined straight into the IN list. Only rows of the current event code are
    // marked, and synchronisedext is left as it is.
    getUserDatabase().update("VenueFavorites", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getPid()});
  }

  public static void updateRanking(Context context, Venue venue, int ranking) {
    final ContentValues values = new ContentValues();
    values.put("active", ranking);
    values.put("synchronised", 0);
    values.put("synchronisedext", 0);
    values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
    getUserDatabase().update("VenueFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(venue.getSerial()), getPid()});
  }

  public static void addFavorite(Venue venue) {
    saveFavorite(venue, 0, 0, 1, null);
  }

  /**
   * method chooses which flags to write. 0 resets both to 0, 1 sets only synchronised to
   * statusCode, 2 sets only synchronisedext, and any other value writes nothing. syncState becomes
   * the active value.
   */
  public static void setSyncState(Venue venue, int statusCode, int syncState, String timestamp, int method) {
    switch (method) {
      case 0:
        saveFavorite(venue, 0, 0, syncState, timestamp);
        break;
      case 1:
        saveFavorite(venue, statusCode, null, syncState, timestamp);
        break;
      case 2:
        saveFavorite(venue, null, statusCode, syncState, timestamp);
        break;
    }
  }

  /**
   * A null synchronised or synchronisedext leaves that column out, so an update keeps its stored
   * value and an insert gets the column default of 0.
   */
  public static void saveFavorite(Venue venue, Integer synchronised , Integer synchronisedext, int active, String timestamp) {
    final String serial = String.valueOf(venue.getSerial());
    final ContentValues values = new ContentValues();
    if (synchronised !=null) {
      values.put("synchronised", synchronised);
    }
    if (synchronisedext !=null) {
      values.put("synchronisedext", synchronisedext);
    }
    values.put("active", active);

    // Any existing row, even an inactive one, is updated in place rather than inserted. This keeps
    // a single row per serial and event code.
    if (getFavoriteState(Controller.getAppContext(), venue.getSerial()) == null) {
      values.put("serial", serial);
      values.put("pid", getPid());
      values.put("name", venue.name());
      // Without a timestamp argument the column default CURRENT_TIMESTAMP applies.
      if (timestamp != null) {
        values.put("timestamp", timestamp);
      }
      getUserDatabase().insert("VenueFavorites", null, values);
    } else {
      // Updates always refresh the timestamp, using the current UTC time when none is given.
      if (timestamp == null) {
        timestamp = DateUtil.formatUtcDateTime(new Date());
      }
      values.put("timestamp", timestamp);
      getUserDatabase().update("VenueFavorites", values, "serial = ? AND pid = ?", new String[]{serial, getPid()});
    }
  }

  public static void deactivateFavoriteById(long venueId) {
    deactivateFavorite(new Venue(venueId));
  }

  public static void deactivateFavorite(Venue venue) {
    final ContentValues values = new ContentValues();
    // Deactivation keeps the row and only clears active and both sync flags, so the removal is
    // still reported by the unsynchronised cursors. If no row exists, nothing is written.
    values.put("active", "0");
    values.put("synchronised", "0");
    values.put("synchronisedext", "0");
    values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
    getUserDatabase().update("VenueFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(venue.getSerial()), getPid()});
  }

  public static String getLegacyMigrationSql() {
    return LegacyFavoritesUtil.querySerials("VenueFavorites", "serial", "pid", "active");
  }

  private static String getPid() {
    final String pid = Product.getInstance()
        .getAppComponent(AppInfoProvider.class)
        .createInfo()
        .getEventCode();
    // Turns a missing event code into an empty string, so a value is always bound for pid. Rows
    // saved without an event code share the empty pid.
    return TextUtils.isEmpty(pid) ? "" : pid;
  }

  public static int getRanking(long venueId) {
    // Returns the stored ranking, or 0 when there is no row or the row is inactive.
    final Cursor cursor = getUserDatabase().query("VenueFavorites", new String[]{"active"}, "serial = ? AND pid = ? AND active <> 0", new String[]{Long.toString(venueId), getPid()}, null, null, null);
    int ranking = 0;
    if (cursor.moveToFirst()) {
      ranking = cursor.getInt(0);
    }
    cursor.close();
    return ranking;
  }

  public static Cursor getUnsynchronisedCursor() {
    return getUserDatabase().query("VenueFavorites", new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronised=0", new String[]{getPid()}, null, null, null);
  }

  public static Cursor getUnsynchronisedExtCursor() {
    return getUserDatabase().query("VenueFavorites", new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronisedext=0", new String[]{getPid()}, null, null, null);
  }

  public static Integer getFavoriteState(final Context context, long serial) {
    final Cursor cursor = UserDataBase.getUserDatabase().query(
      "VenueFavorites",
      new String[]{"active"},
      "serial = ? AND pid = ?",
      new String[]{Long.toString(serial), getPid()},
      null,
      null,
      null
    );
    // null means no row exists, which saveFavorite relies on to choose between insert and update.
    // Only the last row read is kept.
    Integer active = null;
    if (cursor != null) {
      while (cursor.moveToNext()) {
        active = cursor.getInt(0);
      }
      cursor.close();
    }
    return active;
  }

  /**
   * Create a loader used to list venues
   */
  public static SqlCursorLoader createVenueLoader(Context context, String venueSerials, String [] displayTypes) {
    final SqlQuery query = new SqlQuery();
    query.appendRaw("SELECT DISTINCT serial AS _id FROM venue");
    // venueSerials is inserted into the SQL unchanged, so it must already be a comma-separated
    // list of serials.
    query.appendRaw(" WHERE serial IN (" + venueSerials + ") ");
    if (displayTypes.length > 0) {
      // Each display type is quoted, so {"a","b"} becomes IN ('a','b'). An empty array leaves the
      // display type unfiltered.
      query.appendRaw(" AND " + VenueTable.VenueColumns.DETAILS_DISPLAY_TYPE + " IN ('" + TextUtils.join("','", displayTypes) + "')");
    }
    query.appendRaw(" ORDER BY sort_order, name");
    return new SqlCursorLoader(context, query);
  }
}
