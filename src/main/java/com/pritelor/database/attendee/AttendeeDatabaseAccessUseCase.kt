/*
 * Adapts the database manager to the access use-case interface: observing and looking up the
 * current database pass straight through, and clearing runs the manager's removeAll.
 */
package com.pritelor.database.attendee

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.domain.DatabaseAccessUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class AttendeeDatabaseAccessUseCase(private val databaseManager: DatabaseManager) :
    DatabaseAccessUseCase {

    override fun observeDatabases(): Flow<Database?> {
        return databaseManager.currentDatabaseFlow
    }

    override fun getCurrentDatabase(): Database? {
        return databaseManager.currentDatabase()
    }

    /**
     * removeAll runs only when the returned flow is collected, once for each collection, and its
     * Boolean result is the flow's single emission.
     */
    override fun clear(): Flow<Boolean> {
        return flow {
            emit(databaseManager.removeAll())
        }
    }
}
