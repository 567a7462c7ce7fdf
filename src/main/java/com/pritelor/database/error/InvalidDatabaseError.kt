/*
 * DatabaseError with optional message and cause; DatabaseErrorTranslator shows string w2.
 */
package com.pritelor.database.error

data class InvalidDatabaseError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseError()
