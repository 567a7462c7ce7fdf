/*
 * Fetches the current attendee database from the app's database component and returns its lock
 * only if that is an SQLCipher database, otherwise null.
 */
@file:JvmName("AttendeeDbUtil")

package com.pritelor.database.attendee

import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.database.DatabaseComponent

internal fun getSqliteDatabase(): net.sqlcipher.database.SQLiteDatabase? {
    return (product().getAppComponent<DatabaseComponent>(DatabaseComponent::class))
        .createAttendeeDatabaseAccessUseCase().getCurrentDatabase()
        ?.lock as? net.sqlcipher.database.SQLiteDatabase
}
