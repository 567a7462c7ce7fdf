/*
 * Wires the database component into the app at startup. It creates the launcher shortcut manager
 * on API 25 and up, then starts two collectors on the scope. It then runs the schedule database
 * cleanup and registers the locale-change use case. The shortcut manager must exist before the
 * collectors start, because they reach it through updateShortcuts.
 */
package com.pritelor.database

import android.app.Application
import android.os.Build
import com.pritelor.core.LazyInitializer
import com.pritelor.core.model.ApplicationShortcutDAO
import com.pritelor.core.model.ApplicationShortcutManager
import com.pritelor.database.data.Database
import com.pritelor.database.domain.DatabaseAccessUseCase
import com.selbero.azimov.Loader
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.SqliteDB
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.sqlcipher.database.SQLiteDatabase

/**
 * The default scope uses a SupervisorJob, so a failure in one collector does not cancel the other.
 */
class DatabaseLazyInit(
    private val application: Application,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    ) : LazyInitializer<DatabaseComponent>() {

    /**
     * Assigned only on API 25 (N_MR1) and up; reading it earlier would throw, which is why
     * updateShortcuts returns first on older versions.
     */
    private lateinit var appShortcutManager: ApplicationShortcutManager

    private fun updateShortcuts(database: Database?) {
        // Any failure while publishing or clearing is swallowed, so a shortcut error never ends
        // the collector.
        try {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N_MR1) {
                return
            }

            val lock = database?.lock
            // Publishes only for a database with a non-empty name whose lock is a SQLCipher
            // SQLiteDatabase; a null database or any other lock clears the shortcuts.
            if (database!=null && lock is SQLiteDatabase && database.name.length>0) {
                appShortcutManager.publishShortcuts(ApplicationShortcutDAO(SqliteDB(lock)))
            } else {
                appShortcutManager.clearShortcuts();
            }
        } catch (t: Throwable) {
            // Do Nothing
        }
    }

    private fun setupLegacy(
        databaseAccess: DatabaseAccessUseCase,
        legacyAccess: DatabaseAccessUseCase
        ) {
            scope.launch {
                var last: Database? = null;
                databaseAccess.observeDatabases().collect { db ->
                    // Update Shortcuts
                    updateShortcuts(db);
                    // Refresh the model, forced when the name or version changed
                    if (db != null) {
                        val oldEvent = last;
                        // The first non-null emission is always forced, since last is null. After
                        // that, version 3 to 4 of the same name forces a refresh, while a repeat
                        // of version 4 does not.
                        val force = oldEvent?.name != db.name || oldEvent?.latestVersion != db.latestVersion
                        Model.refreshDatabase(application, force);
                    }
                    // Also set for null, so a database emitted after a null is forced again.
                    last = db;
                }
            }

            scope.launch {
                var last: Database? = null
                legacyAccess.observeDatabases().collect { db ->
                    val oldEvent = last;
                    // Compared with equals, so a repeated equal database posts nothing.
                    if (db != null && db != oldEvent) {
                        // The default scope runs on Dispatchers.Default, so the bus post is moved
                        // to the main thread.
                        withContext(Dispatchers.Main) {
                            BusProvider.post(AttendeeApi.OnAttendeeDbReady());
                        }
                    }
                    last = db;
                }
            }
    }

    override fun initialize(component: DatabaseComponent) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1) {
            appShortcutManager = ApplicationShortcutManager(application, Loader.getMainActivityClass())
        }

        setupLegacy(
            component.createScheduleDatabaseAccessUseCase(),
            component.createAttendeeDatabaseAccessUseCase()
        );

        val cleanup = component.createScheduleDatabaseCleanupUseCase();
        cleanup.cleanUpDatabases();

        val localeChangeUseCase = component.createDatabaseLocaleChangeUseCase();
        application.registerComponentCallbacks(localeChangeUseCase);

    }
}
