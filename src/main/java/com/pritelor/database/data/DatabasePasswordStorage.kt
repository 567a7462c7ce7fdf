package com.pritelor.database.data

import java.io.File

/**
 * Represents a database password storage
 */
interface DatabasePasswordStorage {

    /**
     * Get the password for the given file.
     */
    fun getPassword(file: File): String?

    /**
     * Set the password for the given file.
     */
    fun setPassword(file: File, password: String?)

    /**
     * Remove the password for the given file.
     */
    fun removePassword(file: File)

    /**
     * Remove all passwords.
     */
    fun clearAll()
}
