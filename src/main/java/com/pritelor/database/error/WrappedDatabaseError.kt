/*
 * A data class holding an optional message and cause as a plain Throwable, outside the
 * DatabaseError hierarchy.
 */
package com.pritelor.database.error

data class WrappedDatabaseError(
  override val message: String? = null,
  override val cause: Throwable? = null
) : Throwable()
