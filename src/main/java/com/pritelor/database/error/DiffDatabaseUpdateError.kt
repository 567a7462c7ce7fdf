/*
 * DatabaseUpdateError with optional message and cause; DatabaseErrorTranslator shows string s2.
 */
package com.pritelor.database.error

data class DiffDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
