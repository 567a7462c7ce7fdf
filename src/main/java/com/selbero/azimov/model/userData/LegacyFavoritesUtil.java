/*
 * Helpers shared by the favorites tables. querySerials reads a table's active serials into a
 * comma-separated string through joinSerials, and getFavoriteCountByType sends a type name to the
 * matching favorites class to look up its stored state.
 */
package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.Model;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Utility class to be used by legacy UserData classes.
 */
public class LegacyFavoritesUtil {

    /**
     * Returns the comma separated serial list for the given filter parameters.
     */
    protected static String querySerials(String tableName,
                                         String tableSerialField,
                                         String pidField,
                                         String activeField) {
        // Takes the column names as parameters so any favorites table can use it. It binds
        // Model.getAppSubtitle() as the pid and keeps rows with active of 1 or more.
        SQLiteDatabase db = UserData.getInstance().getDatabase();
        Cursor cursor = db.query(tableName, new String[]{tableSerialField},
                pidField + " = ? AND " + activeField + " >= 1",
                new String[]{Model.getAppSubtitle()}, null, null, null);
        String serials = joinSerials(cursor);

        cursor.close();
        return serials;
    }

    /**
     * Puts a comma only between values, so rows 4 and 9 give "4,9" and no rows give "". It reads
     * column 0 and leaves the cursor open for the caller to close.
     */
    public static String joinSerials(Cursor cursor) {
        StringBuilder builder = new StringBuilder();

        while (cursor.moveToNext()) {
            if (builder.length() > 0) {
                builder.append(",");
            }

            builder.append(cursor.getString(0));
        }

        return builder.toString();
    }

    public static int getFavoriteCountByType(Context context, String favoriteType, long serial) {
        switch (favoriteType) {
            case "attendee":
                return AttendeeFavorites.getNonZeroActive(serial);
            case "event":
                return EventFavorites.getActiveState(serial);
            case "venue":
                return VenueFavorites.getRanking(serial);
            case "event_type":
                return IndexFavorites.getActiveState(serial);
        }

        // An unknown type returns -1, which cannot be confused with the state 0 that the lookups
        // return for a missing favorite.
        return -1;
    }
}
