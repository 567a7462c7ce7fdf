package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Separate database for user created content, such as custom location pins, kept apart from the main database.
 */
@Deprecated
public class PersistentStorage {

    /**
     * The Helper class used to create the database.
     */
    private DatabaseHelper databaseHelper;

    /***
     * Helper method that returns a readable DB.
     *
     * @return SQLiteDatabase
     */
    private SQLiteDatabase getReadableDb() {
        // open(context) must be called first; databaseHelper is null until then.
        return databaseHelper.getReadableDatabase("");
    }

    /***
     * Helper method that returns a writeable DB.
     *
     * @return SQLiteDatabase
     */
    private SQLiteDatabase getWritableDb() {
        // Every write method closes the database it gets here; the helper opens it again on the
        // next call.
        return databaseHelper.getWritableDatabase("");
    }

    /***
     * Inserts a new row into the UserLocations table, used to store the
     * user created location pins. The ID for the new insert is returned.
     *
     * @param label The label for the pin.
     * @param lat   Latitude as String.
     * @param lon   Longitude as String.
     * @param icon  Icon for the pin.
     * @return The insertid.
     */
    public long insertUserLocation(String label, String lat, String lon, String icon) {
        Log.verbose("PersistentStorage", "inserting custom pin into db");
        SQLiteDatabase database = getWritableDb();
        ContentValues rowValues = new ContentValues();
        rowValues.put("label", label);
        rowValues.put("latitude", lat);
        rowValues.put("longitude", lon);
        rowValues.put("icon", icon);

        // SQLiteDatabase.insert returns -1 when the row could not be inserted.
        long insertId = database.insert("UserLocations", null, rowValues);
        database.close();
        return insertId;
    }

    /***
     * Closes any available connection to the SQL Light DB.
     */
    public void close() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    /***
     * Returns the lbl for a custom pin stored in the UserLocations table.
     *
     * @param id int The ID from the row we want.
     * @return String lbl for the pin.
     */
    public String getUserLocationLabel(long id) {
        String label = null;

        SQLiteDatabase database = getReadableDb();
        // The id is a long, so concatenating it yields a plain number in the clause.
        Cursor cursor = database.query("UserLocations", new String[]{"label"}, "_id=" + id, null, null, null, null);

        // Returns null when no row has this id.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                label = cursor.getString(0);
            }
            cursor.close();
        }

        return label;
    }

    /**
     * Opens a database connection.
     *
     * @param context Context from the calling class.
     */
    public void open(Context context) {
        // Closes any previous helper first, so calling open twice keeps one helper. loadLibs must
        // run before the helper touches SQLCipher.
        close();

        SQLiteDatabase.loadLibs(context);
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Removes a custom location pin from the db.
     *
     * @param id int The ID for the pin to remove.
     */
    public void deleteUserLocation(long id) {
        Log.verbose("PersistentStorage", "removing a custom pin");

        SQLiteDatabase database = getWritableDb();
        database.delete("UserLocations", "_id=" + id, null);

        database.close();
    }

    /**
     * Updates the lbl for a custom pin.
     *
     * @param id    int The ID for the pin/row.
     * @param label String lbl for the pin.
     */
    public void updateUserLocationLabel(long id, String label) {
        SQLiteDatabase database = getWritableDb();

        ContentValues rowValues = new ContentValues();
        rowValues.put("label", label);
        database.update("UserLocations", rowValues, "_id=?", new String[]{String.valueOf(id)});
        database.close();
    }

    /**
     * Updates the icon for a custom pin.
     *
     * @param id   int The ID for the pin/row.
     * @param icon String icon for the pin.
     */
    public void updateUserLocationIcon(long id, String icon) {
        SQLiteDatabase database = getWritableDb();

        ContentValues rowValues = new ContentValues();
        rowValues.put("icon", icon);
        database.update("UserLocations", rowValues, "_id=?", new String[]{String.valueOf(id)});
        database.close();
    }

    /**
     * Gets all the stored rows in the UserLocations table and returns a cursor for the resultset.
     *
     * @return Cursor
     */
    public Cursor queryUserLocations() {
        Log.verbose("PersistentStorage", "quering for custom pins");

        SQLiteDatabase database = getReadableDb();
        // The caller owns the returned cursor and must close it; the database is left open for it.
        Cursor cursor = database.query("UserLocations", new String[]{"_id", "label", "latitude", "longitude", "icon"}, null, null, null, null, null);

        return cursor;
    }

    /**
     * The SQLiteHelper that creates and upgrades the database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Constructor on object with context is created
         *
         * @param context The context from the calling object.
         */
        DatabaseHelper(Context context) {
            // Schema version 18; raising it needs a matching step in onUpgrade.
            super(context, "persistentstorage.db", null, 18);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Fresh installs get the current schema here and never run onUpgrade.
            database.execSQL(
                    "CREATE TABLE UserLocations (_id INTEGER PRIMARY KEY," + "label TEXT,latitude INTEGER,longitude INTEGER,icon TEXT);");
            database.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Steps are cumulative, so an upgrade from 1 to 18 runs both blocks.
            if (oldVersion < 2) {
                db.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
            }

            // IF EXISTS lets this run on databases that never had these tables.
            if (oldVersion < 18) {

                // Drop legacy tables
                db.execSQL("DROP TABLE IF EXISTS pid_category");
                db.execSQL("DROP TABLE IF EXISTS cache_record");
                db.execSQL("DROP TABLE IF EXISTS pid");
            }
        }
    }
}
