/*
 * Looks up the current schedule database through the app's DatabaseComponent on every call, with
 * no caching. getSqliteDb wraps the database's lock object in a new SqliteDB when it is an
 * SQLiteDatabase, and returns null otherwise. getDbVersion reads the latest ScheduleDbVersion, and
 * isFreshDatabase treats version 0 as a new database.
 */
package com.selbero.azimov.model;

import com.pritelor.core.model.Product;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.schedule.ScheduleDbVersion;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds helper methods for accessing the schedule db components.
 */
@Deprecated
public class Database {

    /**
     * Gets an instance of SqliteDB.
     */
    public static SqliteDB getSqliteDb() {

        com.pritelor.database.data.Database database = Product.getInstance()
                .getAppComponent(DatabaseComponent.class)
                .createScheduleDatabaseAccessUseCase()
                .getCurrentDatabase();
        if(database != null) {
            Object lock = database.getLock();
            if(lock instanceof SQLiteDatabase) {
                return new SqliteDB((SQLiteDatabase) lock);
            }
        }
        return null;
    }

    /**
     * The database version.
     * @return Version. == 0 if newly created, -1 if bad
     */
    public static int getDbVersion()  {
        // Stays -1 when there is no database, when the version is not a ScheduleDbVersion, or when
        // the lookup throws.
        int ver = -1;

        try {

            com.pritelor.database.data.Database database = Product.getInstance()
                    .getAppComponent(DatabaseComponent.class)
                    .createScheduleDatabaseAccessUseCase()
                    .getCurrentDatabase();
            if(database != null) {
                com.pritelor.database.data.Database.Version version = database.getLatestVersion();
                if(version instanceof ScheduleDbVersion) {
                    // The version number is narrowed to int by the cast.
                    ver = (int) ((ScheduleDbVersion) version).getVersionNumber();
                }
            }
        } catch (Exception e) {
            Log.debugWithThrowable("Database", "Database error", e);
        }
        return ver;
    }

    /**
     * The database is new and requires setup.
     */
    public static boolean isFreshDatabase() {
        boolean fresh = false;
        try {
            // A version of -1 counts as not fresh; only exactly 0 returns true.
            fresh = (getDbVersion() == 0);
        } catch (Exception e) {

        }

        return fresh;
    }
}
