package com.pritelor.database.data

import com.pritelor.database.error.DatabaseError
import java.io.File

/**
 * Failure surfaces as a thrown DatabaseError; a returned Database is AutoCloseable and must be
 * closed by the caller.
 */
interface DatabaseFactory {

    /**
     * Creates [Database] by provided [name] and [file].
     * @param name Human-readable name for [Database]
     * @param file [File] which is an actual location for [Database] where it's stored
     * @return An instance of [Database]
     */
    @Throws(DatabaseError::class)
    fun createDatabase(name: String, file: File): Database
}
