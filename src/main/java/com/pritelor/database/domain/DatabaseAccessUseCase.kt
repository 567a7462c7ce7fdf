package com.pritelor.database.domain

import com.pritelor.database.data.Database
import kotlinx.coroutines.flow.Flow

/**
 * Access to the current database, plus removal of every stored database.
 */
interface DatabaseAccessUseCase {
    /**
     * A flow that emits the current database.
     */
    fun observeDatabases(): Flow<Database?>

    /**
     * Get the current database instance.
     */
    fun getCurrentDatabase(): Database?

    /**
     * Remove all databases.
     */
    fun clear(): Flow<Boolean>
}
