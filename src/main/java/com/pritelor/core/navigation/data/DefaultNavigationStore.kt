/*
 * Reads navigation sections, roles and items from an SQLCipher database and exposes each set as an
 * RxJava Flowable. Each observe method returns an empty Flowable when the database is null or
 * closed. Otherwise, on subscription, it opens a transaction, runs a query, maps every cursor row
 * to a model and emits it, then ends the transaction, closes the cursor and completes. The three
 * queries are built once, on first use, through lazy delegates read via the public query
 * properties. SQLite errors are logged and the stream still completes rather than failing.
 */
package com.pritelor.core.navigation.data

import android.database.Cursor
import android.net.Uri
import com.pritelor.core.util.closeIfOpen
import com.pritelor.core.util.query
import com.pritelor.core.util.asSequence
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * A single store class which exposes multiple observable data sources.
 */
class DefaultNavigationStore(
    private val database: SQLiteDatabase?
) : NavigationStore {

    /**
     * constructs a query for a store.
     */

    private val itemQueryLazy = lazy {
        val queryBuilder = SqlQuery.Builder().apply {
            setTable(NavigationTable.tableName)
            setColumns(NavigationTable.columns)
            // Matching is case-insensitive: a device value of 'ALL' or 'iOS,Android' lowercases to
            // 'all' or 'ios,android', so both rows are kept, while 'ios' alone is excluded.
            appendWhere("""LOWER(${NavigationTable.deviceColumn}) = 'all' OR LOWER(${NavigationTable.deviceColumn}) LIKE '%android%'""")
            setOrderBy(NavigationTable.sortOrderColumn)
        }

        queryBuilder.build()
    }

    private val sectionQueryLazy = lazy {

        val queryBuilder = SqlQuery.Builder().apply {
            setTable(NavigationSectionTable.tableName)
            setColumns(NavigationSectionTable.columns)
            appendWhere("""LOWER(${NavigationSectionTable.deviceColumn}) = 'all' OR LOWER(${NavigationSectionTable.deviceColumn}) LIKE '%android%'""")
            setOrderBy(NavigationSectionTable.sortOrderColumn)
        }

        queryBuilder.build()
    }

    private val roleQueryLazy = lazy {

        // Unlike items and sections, roles get no device filter and no ORDER BY, so every row
        // comes back in whatever order the database returns.
        val queryBuilder = SqlQuery.Builder().apply {
            setTable(NavigationRoleTable.tableName)
            setColumns(NavigationRoleTable.columns)
        }

        queryBuilder.build()
    }

    override fun observeSections(): Flowable<NavigationSection> =
        database?.takeIf {
            // The open check runs when observeSections is called, not when the Flowable is
            // subscribed.
            it.isOpen
        }?.let { db ->
            Flowable.create<NavigationSection>({ subscriber ->
                var cursor: Cursor? = null
                // setTransactionSuccessful is reached only if every row was read and emitted
                // without an SQLiteException; the finally block ends the transaction in every
                // case.
                db.beginTransaction()
                try {
                    val queryCursor = db.query(sectionQuery)
                    cursor = queryCursor

                    // asSequence is lazy, so each row is mapped before the cancellation check;
                    // after cancellation, rows are still read and mapped but no longer emitted.
                    queryCursor
                        .asSequence()
                        .map { queryCursor.sectionFromCursor }
                        .filter { subscriber.isCancelled == false }
                        .forEach {
                            // BUFFER backpressure holds emitted sections without bound until
                            // downstream requests them.
                            subscriber.onNext(it)
                        }

                    db.setTransactionSuccessful()
                } catch (ex: SQLiteException) {
                    // The exception is swallowed, so subscribers see only the rows emitted before
                    // the failure, followed by a normal completion and never onError.
                    Log.verbose(
                        db.toString(),
                        "SQLException:  " + ex.message
                    )
                } finally {
                    // The transaction is ended before the cursor is closed, and onComplete is sent
                    // last, even if the subscriber has already cancelled.
                    db.endTransaction()
                    cursor?.closeIfOpen()
                    subscriber.onComplete()
                }
            }, BackpressureStrategy.BUFFER)
        } ?: Flowable.empty()

    override fun observeRoles(): Flowable<NavigationRole> = database?.takeIf {
        it.isOpen
    }?.let { db ->
        Flowable.create<NavigationRole>(
            { subscriber ->
                var cursor: Cursor? = null
                db.beginTransaction()
                try {
                    // roleQuery builds the role query on its first read and reuses it afterwards.
                    val queryCursor = db.query(roleQuery)
                    cursor = queryCursor

                    queryCursor
                        .asSequence()
                        .map { queryCursor.roleFromCursor }
                        .filter { subscriber.isCancelled == false }
                        .forEach {
                            subscriber.onNext(it)
                        }

                    db.setTransactionSuccessful()
                } catch (ex: SQLiteException) {
                    Log.verbose(
                        db.toString(),
                        "SQLException:  " + ex.message
                    )
                } finally {
                    // Cleanup follows the same order as in observeSections: end the transaction,
                    // close the cursor, then complete.
                    db.endTransaction()
                    cursor?.closeIfOpen()
                    subscriber.onComplete()
                }
            }, BackpressureStrategy.BUFFER)
    } ?: Flowable.empty()

    override fun observeItems(): Flowable<NavigationItem> = database?.takeIf {
        it.isOpen
    }?.let { db ->
        Flowable.create<NavigationItem>({ subscriber ->
            var cursor: Cursor? = null
            db.beginTransaction()
            try {
                val queryCursor = db.query(itemQuery)
                cursor = queryCursor

                // Beyond the cancellation check, items whose link is empty are dropped. A null
                // link column becomes "" in navigationItemFromCursor, Uri.parse("") gives a string
                // of length 0, and the second filter then rejects it.
                queryCursor
                    .asSequence()
                    .map { queryCursor.navigationItemFromCursor }
                    .filterNot { subscriber.isCancelled }
                    .filter { it.linkUri.toString().length > 0 }
                    .forEach {
                        subscriber.onNext(it)
                    }

                db.setTransactionSuccessful()
            } catch (ex: SQLiteException) {
                // As with sections and roles, a failed item query yields a completed, possibly
                // empty, stream.
                Log.verbose(
                    db.toString(),
                    "SQLException:  " + ex.message
                )
            } finally {
                db.endTransaction()
                cursor?.closeIfOpen()
                subscriber.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    } ?: Flowable.empty()

    /**
     * Maps a cursor item to a [NavigationItem]
     */
    private val Cursor.navigationItemFromCursor: NavigationItem
        get() = NavigationItem(
            id = getInt(NavigationTable.serialColumn),
            sectionId = getInt(NavigationTable.navigationSectionRefColumn),
            icon = getString(NavigationTable.iconColumn) ?: "",
            title = getString(NavigationTable.titleColumn) ?: "",
            linkUri = Uri.parse(getString(NavigationTable.linkUrlColumn) ?: ""),
            options = getString(NavigationTable.optionsColumn) ?: "",
        )

    /**
     * Maps a cursor item to a [NavigationRole]
     */
    private val Cursor.roleFromCursor: NavigationRole
        get() = NavigationRole(
            id = getInt(NavigationRoleTable.idColumn),
            navigationItemId = getInt(NavigationRoleTable.navigationItemIdColumn),
            roleId = getInt(NavigationRoleTable.roleIdColumn),
        )

    /**
     * Maps a cursor item to a [NavigationSection]
     */
    private val Cursor.sectionFromCursor: NavigationSection
        get() = NavigationSection(
            id = getInt(NavigationSectionTable.serialColumn),
            title = getString(NavigationSectionTable.nameColumn) ?: "",
            pinned = getInt(NavigationSectionTable.pinnedColumn) == 1
        )

    /**
     * Reading any of these three properties builds its query on first access and returns the
     * cached SqlQuery on every later read.
     */
    val itemQuery: SqlQuery
        get() = itemQueryLazy.value

    val roleQuery: SqlQuery
        get() = roleQueryLazy.value

    val sectionQuery: SqlQuery
        get() = sectionQueryLazy.value

}
