/*
 * Moves legacy schedule and attendee databases into their two DatabaseManager instances, then
 * deletes the legacy "databases" folder under the app files path. run gets the event code and,
 * when it is present, runs both migrations at once on the IO dispatcher. Each migration reads a
 * stored legacy path from global preferences and removes those keys. It imports the file only when
 * its manager has no current database and the file exists. The attendee import also needs a
 * password kept in event secure storage under the SHA-256 of the file path.
 */
package com.pritelor.database.data

import android.content.Context
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.io.INDETERMINATE
import com.pritelor.core.io.ProgressSource
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.database.attendee.AttendeeDbVersion
import com.pritelor.database.schedule.ScheduleDbVersion
import com.selbero.azimov.model.Model
import com.selbero.azimov.util.MathUtil
import java.io.File
import java.util.Date
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import okio.source

class DatabaseLegacyMigration(
    private val context: Context,
    private val secureStorage: SecureStorage,
    private val appInfoProvider: AppInfoProvider,
    private val preferenceHelper: PreferenceHelper,
    private val scheduleDatabaseManager: DatabaseManager,
    private val attendeeDatabaseManager: DatabaseManager
) {
    suspend fun run() {
        val baseDir = Model.getFilesPath(context)
        val databasesDir = File("$baseDir${File.separator}databases${File.separator}")
        // With no legacy folder, nothing is done, and the preference keys are left in place.
        if (!databasesDir.exists()) {
            return
        }
        val eventKey = appInfoProvider.createInfo().eventCode
        // A null or empty event code skips both migrations, but the folder is still deleted below.
        if (!eventKey.isNullOrEmpty()) {
            withContext(Dispatchers.IO) {
                // The two migrations touch different managers and preference keys, so they can run
                // in parallel. If one throws, the other is cancelled and the exception leaves run
                // before the folder is deleted.
                awaitAll(
                    async {
                        migrateScheduleDb(eventKey)
                    },
                    async {
                        migrateAttendeeDb(databasesDir, eventKey)
                    }
                )
            }
        }
        // Deletes every file left in the folder, whether or not it was imported.
        databasesDir.deleteRecursively()
    }

    /**
     * Migrate Attendee database.
     */
    private suspend fun migrateAttendeeDb(databasesDir: File, eventKey: String) {
        // remove old attendee versioning
        preferenceHelper.globalPreference.apply {
            val attendeeV1DbPath = getString2("pref_db_version_path", null)
            // The keys are removed before any check, so a later run reads null and skips the
            // import.
            remove2("pref_db_version_path")
            remove2("attendee_version_key")
            // An existing attendee database is never overwritten by the legacy copy.
            if (attendeeV1DbPath == null || attendeeDatabaseManager.currentDatabase() != null) {
                return@apply
            }
            val file = File(attendeeV1DbPath)
            if (!file.exists()) {
                return@apply
            }
            secureStorage.getEventPreference(eventKey).apply {
                // The lookup key is the hash of the exact path string, so a differently spelled
                // path to the same file finds no password.
                val hashedDbPath = MathUtil.sha256(file.path)
                val password = getString2(hashedDbPath, null)
                remove2(hashedDbPath)
                if (password == null) {
                    return@apply
                }
                // The file length is given as the total for progress reporting.
                val source = ProgressSource(file.source(), file.length())
                // The import is tagged with an epoch-date version, and the stored password is
                // passed as fileName.
                attendeeDatabaseManager.submit(
                    DatabaseManager.Update.FullDatabase(
                        source = source,
                        group = eventKey,
                        newVersion = AttendeeDbVersion(Date(0L)),
                        fileName = password
                    )
                )
                    // failures are swallowed; the legacy file is removed either way
                    .catch { INDETERMINATE }
                    .collect { }
                file.delete()
                // Opens the event's database only after the submit flow has finished.
                attendeeDatabaseManager.open(eventKey)
            }
        }

        // remove old database files
        val regex = Pattern.compile("(.+)_attendees\\.sqlite(\\d+).*")
        var dbs = databasesDir.listFiles()
        // listFiles returns null on an I/O error, which is treated as an empty folder.
        if (dbs == null) {
            dbs = arrayOf()
        }
        var dbFile: File
        var matchedEventKey: String
        for (i in dbs.indices) {
            dbFile = dbs[i]
            // For example, "abc_attendees.sqlite3-wal" matches, giving "abc" as the event key, so
            // every event's leftover copies are removed, not just the current one's.
            val matcher = regex.matcher(dbFile.name)
            if (!matcher.find()) {
                continue
            }
            matchedEventKey = matcher.group(1) ?: continue
            val hashedDbPath = MathUtil.sha256(dbFile.path)
            secureStorage.getEventPreference(matchedEventKey).apply {
                // Drops the password entry from the matched event's storage along with the file.
                remove2(hashedDbPath)
                dbFile.delete()
            }
        }
    }

    /**
     * Migrate schedule database.
     */
    private suspend fun migrateScheduleDb(eventKey: String) {
        // remove old schedule version
        preferenceHelper.globalPreference.apply {
            // The schedule path key is per event: "db_path_key" followed by the event code.
            val scheduleV1DbPath = getString2("db_path_key" + eventKey, null)
            remove2("db_path_key" + eventKey)
                if (scheduleV1DbPath == null || scheduleDatabaseManager.currentDatabase() != null) {
                    return@apply
                }
                val file = File(scheduleV1DbPath)
                if (!file.exists()) {
                    return@apply
                }
                val source = ProgressSource(file.source(), file.length())
                // The schedule import uses version 1 and gives no file name.
                scheduleDatabaseManager.submit(
                    DatabaseManager.Update.FullDatabase(
                        source = source,
                        group = eventKey,
                        newVersion = ScheduleDbVersion(1)
                    )
                )
                    // failures are swallowed; the legacy file is removed either way
                    .catch { INDETERMINATE }
                    .collect { }
                file.delete()
                scheduleDatabaseManager.open(eventKey)
        }
    }
}
