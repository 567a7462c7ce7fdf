package com.pritelor.database.error

/**
 * Errors related to the actual underlying database.
 */
sealed class DatabaseError(
    message: String? = null,
    cause: Throwable? = null
) : Throwable()
