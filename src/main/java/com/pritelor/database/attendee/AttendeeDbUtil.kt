@file:JvmName("AttendeeDbUtil")

package com.pritelor.database.attendee

import com.pritelor.core.util.getAppComponent2
import com.pritelor.core.util.productInstance
import com.pritelor.database.DatabaseComponent

/**
 * Null when there is no database, or when its lock is not an SQLCipher database.
 */
internal fun getSqliteDatabase(): net.sqlcipher.database.SQLiteDatabase? {
    return (productInstance().getAppComponent2<DatabaseComponent>(DatabaseComponent::class))
        .createAttendeeDatabaseAccessUseCase().getDatabase()
        ?.lock as? net.sqlcipher.database.SQLiteDatabase
}
