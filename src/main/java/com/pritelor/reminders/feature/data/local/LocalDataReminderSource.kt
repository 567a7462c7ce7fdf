package com.pritelor.reminders.feature.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.query
import com.pritelor.reminders.action.domain.ReminderActionConfig
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.data.model.Session
import com.pritelor.reminders.feature.exception.ReminderException
import com.pritelor.reminders.feature.util.parseDateTime
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.Observable
import java.time.Instant
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * An implementation of [LocalReminderSource] backed by SQL databases
 *
 * @property userDatabase The database holding the stored reminders
 * @property scheduleDatabase The database holding the event schedule
 * @property config An instance of the [ReminderActionConfig] object
 * @property currentTimeProvider A provider function to return the current time
 */
class LocalDataReminderSource(
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>,
    private val config: ReminderActionConfig,
    private val currentTimeProvider: () -> Instant
) : LocalReminderSource {

    /**
     * Queries reminders from the database and returns them as a Flow<[Reminder]>
     *
     * @param identifiers The optional list of objects to query
     * @return a [Flow] stream that queries and emits the [Reminder] objects from the source
     */
    private fun get(
        identifiers: List<ObjectIdentifier>?
    ) = flow {
        val types = setOf(
            ObjectType("session"),
            ObjectType("private_session"),
            ObjectType("invite_session")
        )

        // Holds the requested identifiers that have not been emitted yet. Whatever is left after
        // both queries is emitted as ReminderOff. With null identifiers the set is empty, so
        // nothing is emitted as off.
        val unsetIdentifiers = identifiers
            ?.let { initialList -> initialList.toMutableSet() }
            ?: mutableSetOf()

        try {
            // Only numeric ids of the session types are put into the raw IN list. If none qualify,
            // this gives "in ()", which SQLite treats as matching no rows.
            val eventIdsCsv: String? = identifiers
                ?.filter { objectItem ->
                    types.contains(objectItem.objectType)
                        && objectItem.id.toIntOrNull() != null
                }
                ?.joinToString { item -> item.id }

            val sqlQuery = SqlQuery.Builder().apply {
                setTable("event")
                setColumns(
                    arrayOf(
                        "event.serial",
                        "event.name",
                        "event.time_start"
                    )
                )
                // With null identifiers there is no WHERE clause, so every event is read.
                eventIdsCsv?.let { idString ->
                    appendWhere("event.serial in ($idString)")
                }
            }.build()

            val scheduleDb = scheduleDatabase.awaitFirst()
            // If the query throws SQLiteException, the cursor stays null and this step emits
            // nothing. endTransaction then runs without setTransactionSuccessful.
            scheduleDb.beginTransaction()
            var eventCursor: Cursor? = null
            try {
                eventCursor = scheduleDb.query(sqlQuery)
                scheduleDb.setTransactionSuccessful()
            } catch (sqlException: SQLiteException) {
                // Flag the set transaction as false and rollback
                Log.verbose(scheduleDb.toString(), "SQLException:  ${sqlException.message}")
            } finally {
                scheduleDb.endTransaction()
            }
            eventCursor?.use { cursor ->
                while (cursor.moveToNext()) {
                    val time = cursor.parseDateTime(2)
                    // Sessions already inside the lead time are reported as ReminderDisabled
                    // whatever status is stored. Removing them here keeps them out of the
                    // stored-reminder id list and the final ReminderOff pass.
                    if (time.isBeyondLeadTime()) {
                        val serial = cursor.getString(0)

                        // One serial yields a reminder for each of the three types, including
                        // types that were not requested.
                        types.forEach { type ->
                            val objectIdentifier = ObjectIdentifier(type, serial)
                            unsetIdentifiers.remove(objectIdentifier)
                            emit(
                                Reminder(
                                    objectIdentifier = objectIdentifier,
                                    status = ReminderStatus.ReminderDisabled
                                )
                            )
                        }
                    }
                }
            }

            val remindersQuery = SqlQuery.Builder().apply {
                setTable(RemindersTable.tableName)
                setColumns(RemindersTable.columns)

                // Type and id are matched as separate lists, and values are escaped with
                // sqlEscapeString. When every identifier was already emitted, the id list is "in
                // ()" and matches nothing.
                identifiers?.let {
                    appendWhere("type in (${it.joinToString { item ->
                        DatabaseUtils.sqlEscapeString(item.objectType.type)
                    }})")
                    appendWhere(" AND ")
                    appendWhere("id in (${unsetIdentifiers.joinToString { item ->
                        DatabaseUtils.sqlEscapeString(item.id)
                    }})")
                }
            }.build()

            val userDb = userDatabase.awaitFirst()
            userDb.beginTransaction()
            var cursor: Cursor? = null
            try {
                cursor = userDb.query(remindersQuery)
                userDb.setTransactionSuccessful()
            } catch (sqlException: SQLiteException) {
                // Flag the set transaction as false and rollback
                Log.verbose(userDb.toString(), "SQLException:  ${sqlException.message}")
            } finally {
                userDb.endTransaction()
            }
            cursor?.use { c ->
                while (c.moveToNext()) {
                    // Columns are read by position, so RemindersTable.columns must list id, type
                    // and status in this order.
                    val id = c.getString(0)
                    val type = c.getString(1)
                    val active = c.getString(2)

                    val objectIdentifier = ObjectIdentifier(
                        objectType = ObjectType(type),
                        id = id
                    )

                    // A stored status that is not a ReminderStatus name falls back to
                    // ReminderDisabled.
                    val status = try {
                        ReminderStatus.valueOf(active)
                    } catch (illegalArgument: IllegalArgumentException) {
                        ReminderStatus.ReminderDisabled
                    }

                    // Prevents a stored reminder from also being emitted as ReminderOff at the
                    // end.
                    unsetIdentifiers.remove(objectIdentifier)

                    emit(
                        Reminder(
                            objectIdentifier = objectIdentifier,
                            status
                        )
                    )
                }
            }
        } catch (e: SQLException) {
            throw ReminderException(cause = e)
        }

        // Runs only when no SQLException escaped. Requested identifiers with neither a past-lead
        // event nor a stored row come out as ReminderOff.
        unsetIdentifiers.forEach { objectIdentifier ->
            emit(
                Reminder(
                    objectIdentifier = objectIdentifier,
                    status = ReminderStatus.ReminderOff
                )
            )
        }
    }

    /**
     * Whether the current time is past this time minus the configured timeframe
     */
    private fun ZonedDateTime?.isBeyondLeadTime(): Boolean {
        if (this == null) return false
        // Strictly after: with defaultTimeframe 15 and a start of 10:00, this is false at 09:45
        // and true from just after 09:45.
        return currentTimeProvider.invoke()
            .compareTo(
                this?.minusMinutes(config.defaultTimeframe.toLong())?.toInstant()
            ) > 0
    }

    /**
     * Queries the local data for the sessions with the given serials
     *
     * Note that in this implementation, the returned list does not guarantee any order.
     *
     * @param serials The serials to query for
     * @return A list of the sessions for the serials
     */
    override suspend fun getSessions(serials: List<String>): List<Session> {
        // Each serial is escaped. An empty list gives "in ()", so an empty list is returned.
        val sessionQuery = SqlQuery.Builder()
            .apply {
                setTable("event")
                setColumns(
                    EventTable.AllEvents.columns
                )

                appendWhere("event.serial in (")
                appendWhere(serials.joinToString { DatabaseUtils.sqlEscapeString(it) })
                appendWhere(")")
            }
            .build()
        val list = ArrayList<Session>()

        val database = scheduleDatabase.awaitFirst()
        database.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = database.query(sessionQuery)
            database.setTransactionSuccessful()
        } catch (sqlException: SQLiteException) {
            // Flag the set transaction as false and rollback
            Log.verbose(database.toString(), "SQLException:  ${sqlException.message}")
        } finally {
            database.endTransaction()
        }

        cursor?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                val title = cursor.getString(1)
                val startTime = cursor.parseDateTime(2)

                // Rows with a null title or an unparsable start time are skipped.
                if (title != null && startTime != null) {
                    list.add(Session(id, title, startTime))
                }
            }
        }

        return list
    }

    /**
     * Returns the ids of the reminders in the database that are switched on
     *
     * @return A list of the ids of the active reminders
     */
    override suspend fun getScheduledReminderIds(): List<String> {
        val reminderIdsQuery = SqlQuery.Builder()
            .apply {
                setTable(RemindersTable.tableName)
                setColumns(
                    arrayOf("id")
                )

                // Status is stored as the enum name, so only rows whose status is the ReminderOn
                // name are returned.
                appendWhere("status in (")
                appendWhere("'${ReminderStatus.ReminderOn}'")
                appendWhere(")")
            }
            .build()
        val list = ArrayList<String>()

        val database = userDatabase.awaitFirst()
        database.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = database.query(reminderIdsQuery)
            database.setTransactionSuccessful()
        } catch (sqlException: SQLiteException) {
            // Flag the set transaction as false and rollback
            Log.verbose(database.toString(), "SQLException:  ${sqlException.message}")
        } finally {
            database.endTransaction()
        }
        cursor?.use { cursor ->
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
        }

        return list
    }

    override suspend fun getReminder(identifier: ObjectIdentifier): Reminder {
        // first() cancels the flow after the first emission for this identifier. For a single
        // identifier it is always emitted unless a ReminderException is thrown, since the
        // identifier starts in the unset set.
        return observeReminders(listOf(identifier)).first { it.objectIdentifier == identifier }
    }

    /**
     * Queries data from a source that are mapped to [Reminder] objects and returns them as a [Flow]
     *
     * @param identifiers The list of objects to query
     * @return The [Flow] of matched [Reminder] objects from the source
     */
    override fun observeReminders(identifiers: List<ObjectIdentifier>): Flow<Reminder> = get(identifiers)

    override suspend fun setReminder(reminder: Reminder): Reminder {
        // A reminder without a status is returned unchanged and nothing is written.
        val status = reminder.status ?: return reminder

        val values = ContentValues().apply {
            put("id", reminder.objectIdentifier.id)
            put("type", reminder.objectIdentifier.objectType.type)
            put("status", status.name)
        }

        val database = userDatabase.awaitFirst()
        database.beginTransaction()
        var recordId: Long? = null
        try {
            // A row that conflicts on a unique constraint is replaced rather than duplicated.
            recordId = database.insertWithOnConflict(
                RemindersTable.tableName,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            database.setTransactionSuccessful()
        } catch (sqlException: SQLiteException) {
            // Flag the set transaction as false and rollback
            Log.verbose(database.toString(), "SQLException:  ${sqlException.message}")
        } finally {
            database.endTransaction()
        }
        // recordId is null when SQLiteException was caught and -1 when the insert failed; both
        // throw ReminderException.
        return recordId?.takeIf { it >= 0 }?.let { reminder } ?: throw ReminderException()
    }

    /**
     * Remove any reminders with the ID given
     *
     * @param id the id of the reminders to remove
     * @return The number of rows deleted
     */
    override suspend fun clearReminder(id: Int): Int? {
        val database = userDatabase.awaitFirst()
        var rowsDeleted: Int? = null
        database.beginTransaction()
        try {
            // The id is bound as text, and rows of every type with this id are deleted. Returns
            // null when SQLiteException was caught.
            rowsDeleted = database.delete(
                RemindersTable.tableName,
                "id=?",
                arrayOf(id.toString())
            )
            database.setTransactionSuccessful()
        } catch (sqlException: SQLiteException) {
            Log.verbose(database.toString(), "SQLException:  ${sqlException.message}")
        } finally {
            database.endTransaction()
        }
        return rowsDeleted
    }
}
