package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.favorite.FavoriteManager;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.DateUtil;

import java.util.Collection;
import java.util.Date;

/**
 * Class that manages favorite attendees
 */
public class AttendeeFavorites extends UserDataBase {

	/**
	 * Cycle to the next favorite ranking for a specific attendee
	 * 
	 * @param context
	 * @param attendee
	 * @param active the current active value
	 * @return the new active value
	 */
	public static int cycleRanking(Context context, Attendee attendee, int active) {
        // The level wraps around. If getLevelCount() returns 3, active moves 0 → 1 → 2 → 0. Level
        // 0 clears the row, level 1 creates the favorite, and any higher level only updates an
        // existing row's active value.
        active = (active + 1) % RankingFavorite.getLevelCount();
        if (active == 0) {
            clearAttendeeActive(attendee);
        } else if (active == 1) {
            addAttendeeFavorite(attendee);
        } else {
            setActive(attendee, active);
        }
		return active;
	}

    /**
     * Mark the given favorite row ids as synchronised
     * @param ids
     */
    public static void markSynchronised(Collection<Integer> ids) {
        final ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // Only rows of the current product are marked, even if an id in the list belongs to
        // another product.
        getUserDatabase().update("AttendeeFavorites", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getProductId()});
    }

    /**
	 * Change favorite active status
	 *
	 * @param attendee
	 * @param active
	 */
	public static void setActive(Attendee attendee, int active) {
		final ContentValues values = new ContentValues();
		// Both sync flags are reset, so the row reappears in getUnsynchronisedFavorites and
		// getUnsyncedExtFavorites.
		values.put("synchronised", 0);
		values.put("synchronised_ext", 0);
		values.put("active", active);
		// The timestamp is stored as UTC and sent with the row when it is synchronised.
		values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

		getUserDatabase().update("AttendeeFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(attendee.getSerial()), getProductId()});
	}

	/**
	 * Stores a favorite through the favorite manager
	 */
	public static void storeFavorite(long serial, int type, int active, String data, int flags) {
        new FavoriteManager().addFavorite(serial, type, active, data, flags);
	}

	/**
	 * Stores a favorite that came from a sync through the favorite manager
	 */
	public static void addFavoriteToManager(long serial, int localActive, int active, String timestamp, int syncState) {
        new FavoriteManager().saveAttendeeFavorite(serial, localActive, active, timestamp, syncState);
	}

	/**
	 * Add a new attendee
	 */
	public static void addAttendeeFavorite(Attendee attendee) {
        // A new favorite starts at level 1, the value cycleRanking produces after 0.
        storeFavorite(attendee.getSerial(), 0, 1, null, 1);
	}

	/**
	 * Remove active column
	 *
	 * @param serial
	 */
	public static void clearActive(long serial) {
		final ContentValues values = new ContentValues();
		// The row is kept with active 0 rather than deleted, so the cleared state is still picked
		// up for synchronisation.
		values.put("synchronised", 0);
		values.put("synchronised_ext", 0);
		values.put("active", 0);
		values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

		getUserDatabase().update(
				"AttendeeFavorites",
				values,
				"serial = ? AND pid = ?",
				new String[]{String.valueOf(serial), getProductId()});
	}

	/**
	 * Remove active column
	 */
	public static void clearAttendeeActive(Attendee attendee) {
		clearActive(attendee.getSerial());
	}

	/**
	 * @return a string of CSV with all favorite ids for internal use getAll active
	 */
	public static String getLegacyColumns() {
		return LegacyFavoritesUtil.querySerials("AttendeeFavorites", "serial", "pid", "active");
	}

	/**
	 * Get the number of legacy favorites
	 *
	 * @return the number of legacy Favorites
	 */
	public int countLegacyFavorites() {
		String[] favorites = getLegacyColumns().split(",");
		// Splitting an empty string yields one empty element, so no favorites counts as 0 rather
		// than 1.
		return TextUtils.isEmpty(favorites[0]) ? 0 : favorites.length;
	}

	/**
	 * Get the active state of an attendee
	 *
	 * @param context
	 * @param serial
	 * @return the active value, -1 if there is no entry
	 */
	public static int getActiveState(final Context context, long serial) {
		final Cursor cursor = getUserDatabase().query(
				"AttendeeFavorites",
				new String[]{"active"},
				"serial = ? AND pid = ?",
				new String[]{Long.toString(serial), getProductId()},
				null,
				null,
				null);
		// Returns -1 when no row exists. This differs from getNonZeroActive, which returns 0 in
		// that case.
		int active = -1;
		if (cursor != null) {
			// If several rows match, the value of the last row read wins.
			while (cursor.moveToNext()) {
				active = cursor.getInt(0);
			}
			cursor.close();
		}
		return active;
	}

	private static String getProductId() {
		AppInfoProvider provider = Product.getInstance().getAppComponent(AppInfoProvider.class);
		String productId = provider.createInfo().getEventCode();
		// A null pid is mapped to an empty string so it can always be bound as a selection
		// argument.
		if (TextUtils.isEmpty(productId)) return "";
		return productId;
	}

	/**
	 * Get the active state of an attendee set as a favorite
	 *
	 * @param serial
	 * @return the active value, 0 if not a favorite
	 */
	public static int getNonZeroActive( long serial) {
        int result =0;
		// Rows with active 0 are excluded, so a missing row and a cleared row both give 0.
		try (Cursor cursor = getUserDatabase().query(
				"AttendeeFavorites",
				new String[]{"active"},
				"serial = ? AND pid = ? AND active <> 0",
				new String[]{Long.toString(serial), getProductId()},
				null,
				null,
				null)) {
            if (cursor.moveToFirst()) {
                result=  cursor.getInt(0);
            }
        }
        return result;
			}

	/**
	 * Get favorites that needs to be sync
	 */
	public static Cursor getUnsynchronisedFavorites() {
		// The caller owns the returned cursor and must close it.
		final String[] COLUMNS = new String[]{"_id", "serial", "timestamp", "active"};
		final String selection = "pid = ? AND synchronised=0";

		return getUserDatabase().query("AttendeeFavorites", COLUMNS, selection, new String[]{getProductId()}, null, null, null);
	}

	/**
	 * Get favorites that needs to be sync
	 * @return cursor with active state and timestamp
	 */
	public static Cursor getUnsyncedExtFavorites() {
		final String[] COLUMNS = new String[]{"_id", "serial", "timestamp", "active"};
		final String selection = "pid = ? AND synchronised_ext=0";
		return getUserDatabase().query("AttendeeFavorites", COLUMNS, selection, new String[]{getProductId()}, null, null, null);
	}



    public static boolean isFavorite(Context context, long serial) {
        Cursor cursor = getUserDatabase().query(
                "AttendeeFavorites",
                new String[]{"serial"},
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{Long.toString(serial), getProductId()},
                null,
                null,
                null);
        // True when any row for this product has an active level of 1 or more.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }
}
