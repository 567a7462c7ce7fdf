/*
 * Creates the SessionStatus table, keyed by uid and indexed on status, in the current schedule
 * database obtained through DatabaseComponent. getDatabase looks the database up afresh on every
 * call, so each method works on whatever database is current at that moment. Construction runs the
 * setup once if a database exists, and ensureSessionTable can repeat it later. SQL and
 * illegal-state errors during creation are logged at verbose level and swallowed, so callers never
 * see a failure.
 */
package com.pritelor.database.data

import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.database.DatabaseComponent
import com.selbero.azimov.util.Log
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase

class DatabaseSessionStatusUpdater {
    private fun hasDatabase(): Boolean {
        return getDatabase() != null
    }

    fun getDatabase(): SQLiteDatabase?{
        val service = product().getAppComponent<DatabaseComponent>().createScheduleDatabaseAccessUseCase()
        val result = service.getCurrentDatabase()
        // The safe cast gives null when the lock is missing or is not a SQLiteDatabase.
        return result?.lock as? SQLiteDatabase
    }

    init {
        if (hasDatabase()) {
            createSessionTable()
        }
    }

    private fun createSessionTable() {
        val db = getDatabase() ?: return
        try {
            db.beginTransaction()
            db.execSQL("CREATE TABLE IF NOT EXISTS SessionStatus( uid TEXT PRIMARY KEY, status TEXT  )")
            db.execSQL("CREATE INDEX IF NOT EXISTS \"SessionStatus_Status\" ON SessionStatus (status);")
            db.setTransactionSuccessful()
        } catch (ex: IllegalStateException) {
            Log.verbose(TAG,"IllegalStateException: ${ex.message}")
        } catch (ex: SQLException) {
            Log.verbose(TAG,"SQLException: ${ex.message}")
        } finally {
            // Runs even after a caught error; without setTransactionSuccessful, the transaction is
            // rolled back here.
            db.endTransaction()
        }
    }

    private fun isDatabaseUnavailable(): Boolean {
        val db = getDatabase()

        return (db == null
                || !db.isOpen
                || db.isDbLockedByOtherThreads)
    }

    /**
     * Idempotent version of the setup for the SessionStatus table.
     * If -for some unknown reason- this table did not get created, calling
     * this function will create it.
     */
    fun ensureSessionTable() {
        // Skips the setup when the database is missing, closed or held by another thread.
        if (isDatabaseUnavailable() || !hasDatabase()) {
            return
        }

        Log.verbose(TAG,"Setting up the SessionStatus table")
        val db = getDatabase()
        try {
            db?.beginTransaction()
            // createSessionTable fetches the database again and opens its own transaction nested
            // inside this one.
            createSessionTable()
            db?.setTransactionSuccessful()
        } finally {
            db?.endTransaction()
        }
    }

    companion object {
        private const val TAG = "DatabaseSessionStatusUpdater"
    }
}
