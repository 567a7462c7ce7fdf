package com.pritelor.database.error

/**
 * Errors related to updating the database.
 */
sealed class DatabaseUpdateError(
    message: String? = null,
    cause: Throwable? = null
) : DatabaseError()
