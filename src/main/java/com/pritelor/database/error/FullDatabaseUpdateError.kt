/*
 * DatabaseUpdateError with optional message and cause; DatabaseErrorTranslator shows string u2.
 */
package com.pritelor.database.error

data class FullDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
