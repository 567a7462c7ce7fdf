/*
 * DatabaseUpdateError with no translator branch of its own, so shown as B2.
 */
package com.pritelor.database.error

data class InvalidVersionDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
