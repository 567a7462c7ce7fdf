/*
 * Stores the user's favorite state for event types in the "IndexFavorites" table of the user
 * database, with one row per serial and pid. Each row holds an active value (0 means removed, 1
 * and above mean a favorite ranked by tier), a timestamp and two upload flags, synchronised and
 * synchronised_ext. Local edits set the flags back to 0 so the unsynchronised cursors return those
 * rows, and markSynchronised sets them to 1 after upload. cycleFavoriteState moves a favorite
 * through removeFavorite, addFavorite and setActiveState, while saveFavoriteBySyncState and
 * upsertFavorite write values that come from outside. The loader methods place comma-separated
 * serial lists into SQL over the event_type content tables, and getTieredFavoritesLoader ranks the
 * rows by tier.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class IndexFavorites extends UserDataBase {

    /**
     * Returns a loader for the favorite event types, ranked by tier.
     */
    public static SqlCursorLoader getTieredEventTypeLoader(Context context, String serials, String[] displayTypes, String[] tiers) {
        // Builds a single SELECT over event types whose serials are in the comma-separated serials
        // list and whose display type is in displayTypes. Each entry of tiers, itself a
        // comma-separated serial list, adds a boolean column named tier1, tier2 and so on. The
        // ORDER BY then sorts on these columns.
        SqlQuery query = new SqlQuery();

        query.appendRaw("SELECT DISTINCT " + Index.getProjection().join());

        // Display which tier the event_type is part of
        for (int i = 0; i < tiers.length; i++) {
            // SQL IN gives 1 or 0, so tiers {"5,7","9"} adds ", event_type.serial IN (5,7) tier1,
            // event_type.serial IN (9) tier2", and the row for serial 9 gets tier1=0 and tier2=1.
            query.appendRaw(", event_type.serial IN (" + tiers[i] + ") tier" + (i + 1));
        }

        query.appendRaw(" FROM event_type");
        query.appendRaw(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type"); // foreign key
        query.appendRaw(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");  // foreign key

        query.appendRaw(" WHERE event_type.serial IN (" + serials + ") ");
        // The quotes wrap each display type as a string literal, so {"a","b"} becomes IN
        // ('a','b'). Unlike getEventTypeFavoritesLoader, this clause is added even when the array
        // is empty.
        query.appendRaw(" AND event_type.details_display_type IN ('" + TextUtils.join("','", displayTypes) + "')");

        // The LEFT JOINs give one row for each category link, so an event type in two categories
        // would appear twice. Grouping by serial keeps one row per event type.
        query.appendRaw(" GROUP BY event_type.serial");
        query.appendRaw(" ORDER BY ");

        // Put the first tier first and rank them by descending order
        for (int i = 0; i < tiers.length; i++) {
            // Every tier key ends with ", " because further sort keys always follow. With two
            // tiers the order is tier1 DESC, tier2 DESC: tier-1 rows first, then tier-2 rows, then
            // favorites that are in neither list.
            query.appendRaw("tier" + (i + 1) + " DESC, ");
        }

        // optionally sort by the category group first
        if (CONFIG.isEnableFavoritesNavbarExportAll()) {
            // Sorting by category group comes after the tier keys, so it orders rows within a tier
            // and never across tiers.
            query.appendRaw("event_type_event_type_category_links.group_name, ");
        }

        // order by the sort order, then name index, then last name
        query.appendRaw("event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name_last COLLATE NOCASE");

        return new SqlCursorLoader(context, query);
    }


    /**
     * Returns the current pid's rows with synchronised=0, including rows with active 0, so that
     * removals are also uploaded. The cursor is returned open and the caller must close it.
     */
    public static Cursor getUnsynchronisedCursor() {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        return db.query("IndexFavorites",
                new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronised=0",
                new String[]{getPid()}, null, null, null);
    }

    /**
     * Same as getUnsynchronisedCursor but for the synchronised_ext flag, which upsertFavorite and
     * removeFavorite reset to 0.
     */
    public static Cursor getUnsynchronisedExtCursor() {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        return db.query("IndexFavorites",
                new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronised_ext=0",
                new String[]{getPid()}, null, null, null);
    }

    /**
     * Any active value of 1 or more counts as a favorite, so rows at tier 2 or higher are
     * favorites too. Rows at 0 left by removeFavorite are not.
     */
    public static boolean isFavorite(Context context, long serial) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        Cursor cursor = db.query("IndexFavorites",
                new String[]{"serial"}, "serial = ? AND pid = ? AND active >= 1",
                new String[]{Long.toString(serial), getPid()}, null, null, null);
        // moveToFirst is true only if at least one row matched. The cursor is closed before
        // returning either way.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    public static int cycleFavoriteState(Context context, Index event, int currentState) {
        // Steps to the next state and wraps around. With a state count of 3, current state 2 gives
        // (2+1)%3 = 0 and removes the favorite, while state 0 gives 1 and adds it.
        int newState = (currentState + 1) % RankingFavorite.getStateCount();
        if (newState == 0) {
            removeFavorite(event);
        } else if (newState == 1){
            // State 1 goes through addFavorite, which inserts a row if none exists. Higher states
            // only update through setActiveState, so they depend on the row that state 1 created.
            addFavorite(event);
        } else {
            setActiveState(context, event, newState);
        }

        return newState;
    }

    /**
     * The ids are row _id values, such as those from getUnsynchronisedCursor; ids [3, 8] become
     * "_id IN (3,8)". Only synchronised is set; synchronised_ext is left as it is.
     */
    public static void markSynchronised(Collection<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        UserDataBase.getUserDatabase().update("IndexFavorites", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?",
                new String[]{getPid()});
    }

    /**
     * Overwrites synchronised_ext on the current pid's row for this serial.
     * saveFavoriteBySyncState calls it after upsertFavorite, because upsertFavorite always writes
     * 0 there.
     */
    private static void setSynchronisedExt(Index index, int synchronisedExt) {
        long serial = index.getSerial();

        ContentValues values = new ContentValues();
        values.put("synchronised_ext", synchronisedExt);
        UserDataBase.getUserDatabase().update("IndexFavorites", values, "serial = ? AND pid = ?",
                new String[]{String.valueOf(serial), getPid()});
    }

    /**
     * Updates only: if no row exists for the serial and pid, nothing is stored. It clears
     * synchronised and stamps the current UTC time so getUnsynchronisedCursor reports the change,
     * and it leaves synchronised_ext unchanged.
     */
    public static void setActiveState(Context context, Index index, int newActive) {
        ContentValues values = new ContentValues();
        values.put("active", newActive);
        values.put("synchronised", "0");
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

        UserDataBase.getUserDatabase().update("IndexFavorites", values, "serial = ? AND pid = ?",
                new String[]{String.valueOf(index.getSerial()), getPid()});
    }

    /**
     * Marks the event type as a tier-1 favorite that still needs upload. The null timestamp means
     * a new row is inserted without a timestamp and an existing row gets the current time.
     */
    public static void addFavorite(Index index) {
        saveFavorite(index, 0, 1, null);
    }

    public static void saveFavorite(Index index, int synchronised, int active, String timestamp) {
        upsertFavorite(index, synchronised, active, timestamp, "synchronised");
    }

    /**
     * syncState chooses which flag receives the value. 0 stores synchronised=0 whatever the
     * synchronised argument is, 1 stores the argument in synchronised, and 2 stores it in
     * synchronised_ext. Any other value writes nothing.
     */
    public static void saveFavoriteBySyncState(Index index, int synchronised, int active, String timestamp, int syncState) {
        switch (syncState) {
            case 0:
                saveFavorite(index, 0, active, timestamp);
                break;
            case 1:
                upsertFavorite(index, synchronised, active, timestamp, "synchronised");
                break;
            case 2:
                upsertFavorite(index, synchronised, active, timestamp, "synchronised_ext");
                // Needed because upsertFavorite puts synchronised_ext=0 after the chosen field.
                // For "synchronised_ext" that later put replaces the given value, so this second
                // update restores it.
                setSynchronisedExt(index, synchronised);
                break;
        }
    }

    /**
     * Inserts or updates the row for the index's serial and the current pid. Whether to insert is
     * decided by findActiveValue, which returns null only when no row exists.
     */
    public static void upsertFavorite(Index index, int synchronisationStatus, int activeStatus, String timestamp, String syncStatusField) {
        Context context = Controller.getAppContext();
        String serialString = String.valueOf(index.getSerial());

        ContentValues values = new ContentValues();
        values.put(syncStatusField, synchronisationStatus);
        // This put comes after the one for syncStatusField, so when that field is
        // "synchronised_ext" the value stored is 0.
        values.put("synchronised_ext", 0);
        values.put("active", activeStatus);

        // A removed favorite still has a row with active 0, which returns 0 and not null, so it is
        // updated in place and not inserted a second time.
        Integer activeValue = findActiveValue(context, index.getSerial());
        if (activeValue == null) {
            values.put("serial", serialString);
            values.put("pid", getPid());
            values.put("name", index.name());
            // On insert, a null timestamp leaves the column out of the values, whereas the update
            // path below fills in the current time.
            if (timestamp != null) {
                values.put("timestamp", timestamp);
            }

            UserDataBase.getUserDatabase().insert("IndexFavorites", null, values);

        } else {

            if (timestamp == null) {
                timestamp = DateUtil.formatUtcDateTime(new Date());
            }
            values.put("timestamp", timestamp);

            UserDataBase.getUserDatabase().update("IndexFavorites", values, "serial = ? AND pid = ?",
                    new String[]{serialString, getPid()});
        }
    }

    /**
     * Keeps the row and sets active to 0, so isFavorite and getActiveState treat it as absent.
     * Both flags are cleared so the removal is uploaded.
     */
    public static void removeFavorite(Index index) {
        ContentValues values = new ContentValues();
        values.put("active", "0");
        values.put("synchronised", "0");
        values.put("synchronised_ext", "0");
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

        UserDataBase.getUserDatabase().update("IndexFavorites", values, "serial = ? AND pid = ?",
                new String[]{String.valueOf(index.getSerial()), getPid()});
    }

    /**
     * Returns the comma separated favorite serials.
     */
    public static String getFavoriteSerialList() {
        // Returns serials of rows with active of 1 or more, joined with commas.
        // LegacyFavoritesUtil supplies the value matched against the pid column.
        return LegacyFavoritesUtil.querySerials("IndexFavorites", "serial", "pid", "active");
    }

    /**
     * Matches active exactly, so getSerialsByActive(2) returns only tier-2 serials, such as
     * "12,40". getTieredFavoritesLoader calls it once per tier.
     */
    public static String getSerialsByActive(int active) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();

        Cursor cursor = db.query("IndexFavorites",
                new String[]{"serial"}, "active=?",
                new String[]{String.valueOf(active)}, null, null, null);

        String serials = LegacyFavoritesUtil.joinSerials(cursor);
        cursor.close();

        return serials;
    }

    /**
     * A null or empty event code is returned as "", so the pid bound into the selection arguments
     * is never null.
     */
    private static String getPid() {
        AppInfoProvider provider = Product.getInstance().getAppComponent(AppInfoProvider.class);
        String pid = provider.createInfo().getEventCode();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * Returns the stored active value, or 0 when there is no row or the row is inactive.
     * LegacyFavoritesUtil.getFavoriteCountByType uses it for "event_type".
     */
    public static int getActiveState(long favoriteSerial) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        Cursor cursor = db.query("IndexFavorites",
                new String[]{"active"}, "serial = ? AND pid = ? AND active <> 0",
                new String[]{Long.toString(favoriteSerial), getPid()}, null, null, null);

        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Reads every matching row and keeps the last one, so duplicate rows give the last row's
     * value. It returns null only when there is no row, and 0 for a row with active 0.
     */
    public static Integer findActiveValue(Context context, long serial) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        Cursor c = db.query("IndexFavorites",
                new String[]{"active"}, "serial = ? AND pid = ?",
                new String[]{Long.toString(serial), getPid()}, null, null, null);

        Integer result = null;
        if (c != null) {

            while (c.moveToNext()) {
                result = c.getInt(0);
            }

            c.close();
        }
        return result;
    }

    /**
     * Returns a loader for the event types with the given serials.
     */
    public static SqlCursorLoader getEventTypeFavoritesLoader(Context context, String serials, String[] details) {
        // Unlike getTieredEventTypeLoader, the display-type filter is left out when details is
        // empty, so every display type matches. Rows are sorted by category group, category order
        // and name, then by the event type's own order and names.
        SqlQuery query = new SqlQuery();

        query.appendRaw("SELECT DISTINCT " + Index.getProjection().join() + " FROM event_type");
        query.appendRaw(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type"); // foreign key
        query.appendRaw(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");  // foreign key

        query.appendRaw(" WHERE event_type.serial IN (" + serials + ") ");
        if (details.length > 0) {
            query.appendRaw(" AND event_type.details_display_type IN ('" + TextUtils.join("','", details) + "')");
        }

        query.appendRaw(" GROUP BY event_type.serial");
        query.appendRaw(" ORDER BY event_type_event_type_category_links.group_name, event_type_category.sort_order, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

        return new SqlCursorLoader(context, query);
    }

    /**
     * For tier=2 it collects {serials with active=1, serials with active=2}. It then limits the
     * rows to getFavoriteSerialList, which is active of 1 or more, so a favorite at tier 3 is
     * still listed, after both tiers.
     */
    public static SqlCursorLoader getTieredFavoritesLoader(Context context, String[] details, int tier) {
        ArrayList<String> tiers = new ArrayList<>(tier);

        for (int i = 0; i < tier; i++) {
            // store serials per tier
            tiers.add(getSerialsByActive(i + 1));
        }

        String[] tieredSerials = ArrayUtil.toStringArray(tiers);

        return getTieredEventTypeLoader(context, getFavoriteSerialList(), details, tieredSerials);
    }
}
