/*
 * Closeable database driver contract: executeQuery runs SQL with a parameter count and an optional
 * binder block applied to the prepared statement, returning a cursor.
 */
package com.squareup.sqldelight.db

import com.squareup.sqldelight.Transacter
import java.io.Closeable

interface SqlDriver : Closeable {
  fun executeQuery(
    identifier: Int?,
    sql: String,
    parameters: Int,
    binders: (SqlPreparedStatement.() -> Unit)? = null): SqlCursor

  fun D0(
    identifier: Int?,
    sql: String,
    parameters: Int,
    binders: (SqlPreparedStatement.() -> Unit)?)

  fun Z0(): Transacter.Transaction
}
