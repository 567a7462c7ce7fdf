/*
 * Implements DatabaseAccessUseCase by passing database observation and current-database lookups
 * straight through to DatabaseManager.
 */
package com.pritelor.database.schedule

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.domain.DatabaseAccessUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ScheduleDatabaseAccessUseCase(private val databaseManager: DatabaseManager) :
  DatabaseAccessUseCase {
  override fun observeDatabases(): Flow<Database?> = databaseManager.currentDatabaseFlow
  override fun getCurrentDatabase(): Database? = databaseManager.currentDatabase()
  /**
   * Nothing is removed until the returned flow is collected; it then emits the manager's single
   * Boolean result.
   */
  override fun clear(): Flow<Boolean> = flow { emit(databaseManager.removeAll()) }
}
