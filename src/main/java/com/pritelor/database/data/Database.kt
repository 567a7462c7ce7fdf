package com.pritelor.database.data

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.TransactionWithoutReturn
import com.squareup.sqldelight.db.SqlDriver

/**
 * One object is both the driver and the transacter, so queries and transactions go through the
 * same connection, and closing it through AutoCloseable ends both.
 */
interface Database : AutoCloseable, SqlDriver, Transacter {

    /**
     * Version of [Database]
     */
    interface Version : Comparable<Version> {

        /**
         * Human-readable string representation of [Version]
         */
        override fun toString(): String
    }

    /**
     * Current version of [Database]
     */
    val currentVersion: Version

    /**
     * Latest version of [Database].
     */
    val latestVersion: Version

    /**
     * Human-readable name for [Database]
     */
    val name: String

    /**
     * Concurrency lock of [Database]
     */
    val lock: Any

    /**
     * Path to [Database]'s file
     */
    val path: String

    /**
     * Appends [body] call into a database transaction, provides access to detailed control over [Transacter]'s transactions
     * @param body Lambda which will be run inside a single transaction
     *
     * Functionality matches standard [Transacter]'s method, except it does add an overload of [body] with an instance
     * of [SqlDriver] type.
     */
    fun runTransaction(body: (SqlDriver, TransactionWithoutReturn) -> Unit) = transaction {
        // The database itself is passed as the SqlDriver, since it implements that interface, so
        // statements run inside the body share this transaction.
        body(this@Database, this)
    }
}
