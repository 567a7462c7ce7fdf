/*
 * DatabaseUpdateError carrying a status code, which DatabaseErrorTranslator formats into v2.
 */
package com.pritelor.database.error

data class HttpDatabaseUpdateError(
    val statusCode: Int,
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
