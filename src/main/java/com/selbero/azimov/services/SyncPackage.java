/*
 * Chooses, per favorite type, the cursor of favorites not yet synchronized with the server, taken
 * from the matching favorites store. An unlisted type logs an error and yields null, so callers
 * must handle a null cursor.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.util.Log;

import java.util.HashMap;

/**
 * Stored data to be synchronized on server for a user
 */
public class SyncPackage {
    public SyncPackage() {
        new HashMap<>();
    }

    /**
     * A null type throws NullPointerException at the switch; the default branch only catches enum
     * constants without a case here.
     */
    public Cursor getFavoritesCursor(final FavoriteSyncApi.FavoriteObjectType type) {
        switch (type) {
            case event:
                return EventFavorites.getUnsyncedExtFavorites();
            case index:
                return IndexFavorites.getUnsynchronisedExtCursor();
            case venue:
                return VenueFavorites.getUnsynchronisedExtCursor();
            case attendee:
                return AttendeeFavorites.getUnsyncedExtFavorites();
            default:
                Log.error("SyncPackage", "unknown favorite type ='" + type.name() + "'");
                return null;
        }
    }
}
