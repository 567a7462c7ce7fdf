/*
 * Keeps the current schedule database in step with the event code in the app info stream. A
 * coroutine started on construction first creates the folder. Then, each time the code changes, it
 * opens and installs that event's database, or clears the current one when the code is null or
 * empty. It passes both the new code and the previous code to cleanUp.
 */
package com.pritelor.database.schedule

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.data.EmptyPasswordStorage
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

class ScheduleDatabaseManager(
    scope: CoroutineScope,
    appFolder: File,
    appInfoProvider: AppInfoProvider,
) : DatabaseManager(
    scope = scope,
    folder = File(appFolder, "schedule"),
    fileNamer = ScheduleFileNamer(),
    passwordStorage = EmptyPasswordStorage,
    databaseFactory = ScheduleDatabaseFactory(EmptyPasswordStorage),
) {
    init {
        // The setup runs asynchronously in the given scope, so the folder may not exist yet when
        // the constructor returns.
        scope.launch {
            folder.mkdirs()

            appInfoProvider.getInfoStream().asFlow()
                .map { it.eventCode }
                .distinctUntilChanged()
                .scan<String?, String?>(null) { purgeId, eventCode ->
                    if (eventCode.isNullOrEmpty()) {
                        setCurrentDatabase(null)
                    } else {
                        var db: Database? = null
                        try {
                            db = openDatabase(eventCode)
                            setCurrentDatabase(db)
                        } catch (t: Throwable) {
                            // db is set only once openDatabase returns, so this closes it only if
                            // assigning currentDatabase threw. The current database is then cleared
                            // so the previous event's data is not served, and failures are swallowed
                            // so the flow keeps collecting.
                            db?.close()
                            setCurrentDatabase(null)
                        }
                        cleanUp(eventCode)
                    }

                    if (!purgeId.isNullOrEmpty()) {
                        cleanUp(purgeId)
                    }
                    eventCode
                }
                .collect {}

        }
    }

}
