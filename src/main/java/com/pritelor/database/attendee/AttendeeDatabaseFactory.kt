/*
 * Opens an SQLCipher-encrypted file with the password stored for that file, and wraps the handle
 * as a named Database backed by a SQLDelight Android driver. createDatabase opens the file,
 * validates the handle and then wraps it. A file that fails to open or fails the isValid check is
 * deleted before InvalidDatabaseError is thrown, while a failure during wrapping only closes the
 * handle. Wrapping reads the version row from the info table, so a file without a parsable version
 * is rejected at that step. The hook applies compatibility settings after the key is set.
 */
package com.pritelor.database.attendee

import com.pritelor.core.util.isValid
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseFactory
import com.pritelor.database.data.DatabasePasswordStorage
import com.pritelor.database.error.InvalidDatabaseError
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import com.selbero.azimov.util.DateUtil
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook

internal class AttendeeDatabaseFactory(private val passwordStorage: DatabasePasswordStorage) :
    DatabaseFactory {

    override fun createDatabase(group: String, file: File): Database {
        // Any exception from opening, including one raised inside the hook, deletes the file and
        // is rethrown as the cause of InvalidDatabaseError.
        val db = try {
            SQLiteDatabase.openDatabase(
                file.path,
                passwordStorage.getPassword(file),
                null,
                0,
                SqlCipherCompatHook()
            )
        } catch (error: Throwable) {
            file.delete()
            throw InvalidDatabaseError(cause = error)
        }

        // A handle that opens but fails isValid is closed first and its file deleted after; the
        // thrown error carries no cause.
        if (!db.isValid()) {
            db.close()
            file.delete()
            throw InvalidDatabaseError("Database is not valid")
        }

        // Construction evaluates latestVersion, which queries the version row; if that throws, the
        // handle is closed and the same error is rethrown, but the file is kept.
        return try {
            AttendeeDatabase(group, db)
        } catch (error: Throwable) {
            db.close()
            throw error
        }
    }

    /**
     * Queries and transactions share one driver built from the handle, and equality depends only
     * on the group name and the handle instance.
     */
    private class AttendeeDatabase(
        private val group: String,
        private val database: SQLiteDatabase,
        driver: SqlDriver = AndroidSqliteDriver(database)
    ) : TransacterImpl(driver), SqlDriver by driver, Database {

        override val name: String
            get() = group

        /**
         * Taken once at construction from the currentVersion getter, so it stays fixed while
         * currentVersion queries again on every access.
         */
        override val latestVersion: Database.Version = currentVersion

        override val currentVersion: Database.Version
            get() {
                // Reads the first row of info whose key is 'version', parses its text as an ISO
                // 8601 date and wraps it in AttendeeDbVersion; an exception at any step becomes
                // InvalidDatabaseError with that cause, and a missing row or a null at any step
                // falls through to the elvis throw.
                return try {
                    val cursor =
                        this.executeQuery(
                            null,
                            sql = "SELECT value FROM info WHERE key='version'",
                            parameters = 0
                        )
                    cursor.use {
                        if (it.next()) {
                            cursor.getString(0)
                                ?.let { value -> DateUtil.parseIso8601(value) }
                                ?.let { date -> AttendeeDbVersion(date) }
                        } else {
                            null
                        }
                    }
                } catch (e: Throwable) {
                    throw InvalidDatabaseError(
                        "Database does not have a valid version",
                        e
                    )
                }
                    ?: throw InvalidDatabaseError("Database does not have a valid version")
            }

        override val path: String = database.path
        /**
         * Returns the SQLiteDatabase itself, so callers locking on this Database share that
         * handle's monitor.
         */
        override val lock: Any
            get() = database

        override fun close() {
            database.close()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AttendeeDatabase) return false

            if (name != other.name) return false
            if (database != other.database) return false

            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + database.hashCode()
            return result
        }

        override fun toString(): String {
            // Uses the cached latestVersion, so printing never runs a query.
            return "AttendeeDatabase(group='$name', version='$latestVersion')"
        }
    }

    /**
     * Passed to openDatabase so that SQLCipher calls postKey after the password has been applied.
     */
    private class SqlCipherCompatHook : SQLiteDatabaseHook {
        override fun preKey(database: SQLiteDatabase) {
        }

        // Open the database with SQLCipher 3 compatible settings
        override fun postKey(database: SQLiteDatabase) {
            database.rawExecSQL("PRAGMA cipher_compatibility=3;")
        }
    }
}
