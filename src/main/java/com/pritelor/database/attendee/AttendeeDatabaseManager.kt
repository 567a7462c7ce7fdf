/*
 * Keeps the attendee databases in an attendee subfolder and switches the current database whenever
 * the app's event code changes. A coroutine launched at construction creates the folder and then
 * follows the app info stream. A blank code clears the current database; any other code opens its
 * database, makes it current, and passes the new and previous codes to cleanUp.
 */
package com.pritelor.database.attendee

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.data.DatabasePasswordStorage
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

internal class AttendeeDatabaseManager(
    scope: CoroutineScope,
    appFolder: File,
    appInfoProvider: AppInfoProvider,
    passwordStorage: DatabasePasswordStorage
) :
    DatabaseManager(
        scope,
        File(appFolder, "attendee"),
        AttendeeFileNamer(),
        passwordStorage,
        AttendeeDatabaseFactory(passwordStorage)
    ) {

    init {
        // collect with an empty body is what starts the cold flow, and it keeps it running for as
        // long as the scope lives.
        scope.launch {
            folder.mkdirs()

            appInfoProvider.getInfoStream()
                .asFlow()
                .map {
                    it.eventCode
                }
                .distinctUntilChanged()
                // Switch to the database of the new event code and clean up the previous one
                .scan<String?, String?>(null) { last, next ->

                    if (next.isNullOrEmpty()) {
                        setCurrentDatabase(null)
                    } else {
                        var db: Database? = null
                        // A failure is swallowed so that later codes are still handled; db is
                        // non-null here only if setCurrentDatabase threw, and cleanUp still runs
                        // for the new code.
                        try {
                            db = openDatabase(next)
                            setCurrentDatabase(db)
                        } catch (error: Throwable) {
                            db?.close()
                        }

                        cleanUp(next)
                    }

                    if (!last.isNullOrEmpty()) {
                        cleanUp(last)
                    }

                    return@scan next
                }
                .collect { }
        }
    }
}
