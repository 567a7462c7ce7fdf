package com.selbero.azimov.util;

import android.database.Cursor;

import com.selbero.azimov.model.userData.EventFavorites;

/**
 * Figures on the user's favorite sessions (for the app's diagnostic info).
 */
public final class FavoriteUtil {

    private FavoriteUtil() {
    }

    /**
     * The number of favorite sessions not yet synced with the server.
     */
    public static int getUnsyncedSessions() {
        return count(EventFavorites.getUnsynchronisedFavorites());
    }

    /**
     * The number of favorite sessions not yet synced with the external (registration) service.
     */
    public static int getUnsyncedExternalSessions() {
        return count(EventFavorites.getUnsyncedExtFavorites());
    }

    private static int count(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
