package com.selbero.azimov.pojo;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.validators.UserPermissionValidator;
import com.selbero.azimov.pojo.validators.UserRoleValidator;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes the Allowed table of the event database: for each event with an access restriction, the
 * current user's access status (enabled, disabled, or invisible when its access effect hides it),
 * judged by the user's roles or permissions. The lists and queries join that table.
 */
public class DatabaseAccessRestrictionUpdater {

    private static final String TAG = "DatabaseAccessRestrictionUpdater";

    /** the access effect that hides a restricted event instead of disabling it */
    static final String EFFECT_HIDE = "hide";

    /**
     * Rebuild the table
     *
     * @param updateProjection true to rebuild the event projection too (it reads the table's
     *                         column only when the table exists)
     */
    public void update(boolean updateProjection) {
        SqliteDB database = Database.getSqliteDb();
        if (database == null) {
            return;
        }
        if (!SqliteDB.fieldExists(database, "event", "access_restriction")
                || !SqliteDB.fieldExists(database, "event", "access_effect")) {
            return;
        }

        AccessRestrictionValidator validator = CONFIG.isAccessRestrictionUserRolesEnabled()
                ? new UserRoleValidator()
                : new UserPermissionValidator();

        SQLiteDatabase db = database.getDatabase();
        database.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS Allowed (id INTEGER NOT NULL, type TEXT NOT NULL, allowed INTEGER NOT NULL)");
            db.delete("Allowed", "type = ?", new String[]{"event"});
            Cursor cursor = db.rawQuery("SELECT serial, access_restriction, access_effect FROM event", null);
            try {
                while (cursor.moveToNext()) {
                    long serial = cursor.getLong(0);
                    String restriction = cursor.getString(1);
                    String effect = cursor.getString(2);
                    DataObjectStatus status = DataObjectStatus.enabled;
                    if (!TextUtils.isEmpty(restriction)) {
                        status = validator.getStatus(new EventWithRestriction(serial, restriction, effect));
                        if (status != DataObjectStatus.enabled && EFFECT_HIDE.equalsIgnoreCase(effect)) {
                            status = DataObjectStatus.invisible;
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put("id", serial);
                    values.put("type", "event");
                    values.put("allowed", status.getColumnValue());
                    db.insert("Allowed", null, values);
                }
            } finally {
                cursor.close();
            }
            database.markTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.verboseWithThrowable(TAG, "Unable to update the access restrictions", e);
        } finally {
            database.endTransaction();
        }

        if (updateProjection) {
            Event.resetProjection();
        }
    }
}
