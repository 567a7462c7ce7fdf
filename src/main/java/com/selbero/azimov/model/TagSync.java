package com.selbero.azimov.model;

import com.selbero.azimov.model.userData.UserDataBase;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The user's tags the server has (user database table sync_tags).
 */
public class TagSync {

    /**
     * The server now has these tags (comma separated names): they replace the synced ones.
     */
    public void saveSynced(String tagNames) {
        SQLiteDatabase db = UserDataBase.getUserDatabase();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM sync_tags");
            for (String name : tagNames.split(",")) {
                if (!name.trim().isEmpty()) {
                    db.execSQL("INSERT OR REPLACE INTO sync_tags (serial, active, synced) VALUES (?, 1, 1)",
                            new Object[]{name.trim()});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
