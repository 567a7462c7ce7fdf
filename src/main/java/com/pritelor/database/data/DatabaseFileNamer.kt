package com.pritelor.database.data

import java.io.File
import java.io.FileFilter

/**
 * parseVersion reads back what getFileName writes, so a version should survive a round trip
 * through its file name.
 */
interface DatabaseFileNamer {

    /**
     * Creates file name ( excluding path ) from [Database.Version].
     */
    fun getFileName(version: Database.Version): String

    /**
     * Creates a [FileFilter] for the given [Database.Version].
     */
    fun getFileFilter(version: Database.Version?): FileFilter

    /**
     * Parses an instance of [Database.Version] back from [file].
     */
    fun parseVersion(file: File): Database.Version?
}
