/*
 * Stores Role rows in the SQLCipher table that RoleTable describes and exposes each operation as
 * an RxJava stream. Every operation first checks that the database reference is non-null and open.
 * If it is not, it returns a stream that yields false or completes empty without touching the
 * database. The database work happens at subscription time, on the subscribing thread. Deletes and
 * saves run inside a transaction, so a failure partway through leaves the table as it was. Each
 * stream still succeeds or completes when an SQL error is caught and logged.
 */
package com.pritelor.core.user

import android.content.ContentValues
import android.database.Cursor
import com.selbero.azimov.util.DatabaseUtil
import com.selbero.azimov.util.Log
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class DefaultRoleStore constructor(val database: SQLiteDatabase?): RoleStore {

    companion object {
        private val TAG: String = "DefaultRoleStore"
        val tag: String
            get() = TAG
    }

    override fun deleteAllRoles(): Single<Boolean> {
        return database
                ?.takeIf { it.isOpen }
                ?.let { _ ->
                    Single.create<Boolean> {
                        // Stays false unless both the delete and setTransactionSuccessful
                        // complete, so a caught SQLException reports false to the subscriber.
                        var success = false
                        // The open check above runs when the Single is built, not when it is
                        // subscribed; this body runs only at subscription.
                        database!!.beginTransaction()
                        try {
                            // A null where clause removes every row in the table.
                            database.delete(RoleTable.tableName, null, null)
                            database.setTransactionSuccessful()
                            success = true
                        } catch (e: SQLException) {
                            Log.verbose(tag, "SQLException: " + e.message)
                        } finally {
                            // endTransaction commits only if setTransactionSuccessful ran and
                            // rolls back otherwise; the result is emitted after this, so a
                            // subscriber sees the final table state.
                            database.endTransaction()
                            it.onSuccess(success)
                        }
                    }
                }
                ?: Single.just(false)
    }

    override fun getAllRoles(): Flowable<Role> {
        return database
                ?.takeIf { it.isOpen }
                ?.let { _ ->
                    Flowable.create<Role>({
                        var cursor: Cursor? = null
                        try {
                            // Projects RoleTable.columns, so the fixed indexes used below (id at
                            // 0, name at 1) line up with the cursor columns.
                            cursor = database!!.query(RoleTable.tableName,
                                    RoleTable.columns,
                                    null,
                                    null,
                                    null, null, null)
                            while (cursor!!.moveToNext()) {
                                val id = cursor.getString(RoleTable.columnIdIndex)
                                val name = cursor.getString(RoleTable.columnNameIndex)
                                // Rows with a null id or name are skipped rather than emitted.
                                if (id != null && name != null) {
                                    if (!it.isCancelled) { // To Avoid Subscriber from consuming items after dispose is called.
                                        it.onNext(Role(id, name))
                                    }
                                }
                            }
                        } catch (e: SQLiteException) {
                            // A failed query is logged and the stream then completes normally, so
                            // the subscriber gets only the rows read before the failure.
                            Log.verbose(tag, "SQLException:  " + e.message)
                        } finally {
                            // The cursor is closed before completion is signalled.
                            DatabaseUtil.closeQuietly(cursor)
                            it.onComplete()
                        }
                    }, BackpressureStrategy.BUFFER)
                }
                ?: Flowable.empty<Role>()
    }

    override fun saveRoles(roleList: MutableList<Role>): Flowable<Role> {
        return database
                ?.takeIf { it.isOpen }
                ?.let { _ ->
                    Flowable.create<Role>({
                        database!!.beginTransaction()
                        try {
                            // replace overwrites an existing row with the same id, so when
                            // roleList holds duplicate ids the last role's name is kept.
                            for (role in roleList) {
                                val contentValues = ContentValues()
                                contentValues.put(RoleTable.columnId, role.id)
                                contentValues.put(RoleTable.columnName, role.name)
                                database.replace(RoleTable.tableName, null, contentValues)
                                if (!it.isCancelled) { // To Avoid Subscriber from consuming items after dispose is called.
                                    // Roles are emitted as each row is written, before the commit.
                                    // For example, if the third of three roles throws, the first
                                    // two have already been emitted, the transaction rolls back,
                                    // and the stream still completes.
                                    it.onNext(role)
                                }
                            }
                            database.setTransactionSuccessful()
                        } catch (e: SQLException) {
                            Log.verbose(tag, "SQLException: " + e.message)
                        } finally {
                            // Commits only if every row was written; the stream completes
                            // afterwards either way.
                            database.endTransaction()
                            it.onComplete()
                        }
                    }, BackpressureStrategy.BUFFER)
                }
                ?: Flowable.empty<Role>()
    }
}
