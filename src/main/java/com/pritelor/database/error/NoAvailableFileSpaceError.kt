/*
 * DatabaseError with optional message and cause; DatabaseErrorTranslator shows string y2.
 */
package com.pritelor.database.error

data class NoAvailableFileSpaceError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseError()
