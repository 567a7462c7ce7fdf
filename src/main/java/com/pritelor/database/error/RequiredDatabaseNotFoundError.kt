/*
 * A data class error type, a DatabaseError subtype, holding an optional message and cause.
 */
package com.pritelor.database.error

data class RequiredDatabaseNotFoundError(
  override val message: String? = null,
  override val cause: Throwable? = null
) : DatabaseError()
