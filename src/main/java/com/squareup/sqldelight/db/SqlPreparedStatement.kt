/*
 * Receiver type for the binder lambdas that SqlDriver accepts.
 */
package com.squareup.sqldelight.db

interface SqlPreparedStatement {
  fun b(index: Int, long: Long?)
}
