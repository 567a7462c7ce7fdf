package com.pritelor.registration.feature.data.local

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.query
import com.pritelor.registration.api.LocalRegistrationException
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.feature.data.model.Session
import com.pritelor.registration.feature.util.getDate
import com.pritelor.registration.feature.util.inviteSessionType
import com.pritelor.registration.feature.util.privateSessionType
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Data source for a [Registration] in the user and schedule databases
 */
class UserDataRegistrationSource(
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>
) : LocalRegistrationSource {

    /**
     * The tables of the schedule database that need to be present for the
     * private and invite session queries to succeed
     */
    private val tableNames = listOf(
        "type",
        "type_definition",
        "type_event_links"
    )

    /**
     * Saves a list of [Registration]s in the user database.
     * Registrations without a status are returned but not written.
     *
     * @param registrations the list of [Registration]s to save
     * @param clearFirst Whether we should clear the table first.
     * @return The saved registrations. If any value fails to save, nothing is saved
     * @throws LocalRegistrationException if we fail to write to the local database
     */
    override suspend fun saveAll(
        registrations: List<Registration>,
        clearFirst: Boolean
    ): List<Registration> {
        val database = userDatabase.awaitFirst()
        database.beginTransaction()
        var values: MutableList<Registration>? = null
        try {
            if (clearFirst) {
                // The delete runs inside the same transaction as the inserts, so a failed insert
                // also restores the cleared rows.
                database.delete(RegistrationTable.getTableName(), null, arrayOf<String>())
            }
            val saved = ArrayList<Registration>(registrations.size)
            for (registration in registrations) {
                val status = registration.status
                if (status != null) {
                    val contentValues = ContentValues()
                    contentValues.put("id", registration.objectIdentifier.id)
                    contentValues.put("type", registration.objectIdentifier.objectType.type)
                    contentValues.put("status", status.name)
                    val count = database.insertWithOnConflict(
                        RegistrationTable.getTableName(),
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                    if (count < 0) {
                        // insertWithOnConflict returns -1 on failure. This exception is not a
                        // SQLiteException, so it skips the catch. endTransaction then runs without
                        // setTransactionSuccessful, which rolls back every row written so far.
                        throw LocalRegistrationException()
                    }
                }
                // Registrations with a null status are added here too, so the returned list
                // matches the input even though those rows were never written.
                saved.add(registration)
            }
            values = saved
            database.setTransactionSuccessful()
        } catch (ex: SQLiteException) {
            Log.verbose(database.toString(), "SQLException:  ${ex.message}")
        } finally {
            database.endTransaction()
        }
        // values is still null when a SQLiteException was caught, so that failure surfaces as
        // LocalRegistrationException. The rolled-back transaction has then written nothing,
        // including any clear.
        return values ?: throw LocalRegistrationException()
    }

    /**
     * Updates the value in the user database.
     *
     * @param registration the [Registration] to save
     * @return The saved registration
     * @throws LocalRegistrationException if we fail to write to the local database
     */
    override suspend fun update(registration: Registration): Registration {
        val status = registration.status
        if (status == null) {
            // No status, we cannot update
            return registration
        }
        val contentValues = ContentValues()
        contentValues.put("id", registration.objectIdentifier.id)
        contentValues.put("type", registration.objectIdentifier.objectType.type)
        contentValues.put("status", status.name)
        val database = userDatabase.awaitFirst()
        var count: Long? = null
        database.beginTransaction()
        try {
            // Attempt an insert. If the value already exists, then replace
            count = database.insertWithOnConflict(
                RegistrationTable.getTableName(),
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            database.setTransactionSuccessful()
        } catch (ex: SQLiteException) {
            Log.verbose(database.toString(), "SQLException:  ${ex.message}")
        } finally {
            database.endTransaction()
        }
        // count stays null when the insert threw, because the exception is logged and not
        // rethrown.
        if (count == null || count < 0) {
            throw LocalRegistrationException()
        }
        return registration
    }

    /**
     * Finds a [Registration] in the local database.
     *
     * @return The first [Registration] emitted for [objectIdentifier]
     */
    override suspend fun findByObjectId(objectIdentifier: ObjectIdentifier): Registration {
        // This takes the first inner flow and its first registration. Flow.first throws
        // NoSuchElementException if that inner flow emits nothing, for example when a database is
        // closed.
        return observeRegistrations(setOf(objectIdentifier)).first().first()
    }

    /**
     * @return A list of the IDs in the user database whose status is
     * [RegistrationStatus.Registered] or [RegistrationStatus.Mandatory]
     */
    override suspend fun getAllIds(): List<String> {
        // Setup a query
        val registeredIdsQueryBuilder = SqlQuery.Builder()
        registeredIdsQueryBuilder.setTable(RegistrationTable.getTableName())
        registeredIdsQueryBuilder.setColumns(arrayOf("id"))
        registeredIdsQueryBuilder.appendWhere(
            // Select all the IDs that are registered or mandatory
            "status in ("
        )
        // Statuses are stored by their enum name in set, so these literals must produce the same
        // text.
        registeredIdsQueryBuilder.appendWhere("'${RegistrationStatus.Registered}',")
        registeredIdsQueryBuilder.appendWhere("'${RegistrationStatus.Mandatory}'")
        registeredIdsQueryBuilder.appendWhere(")")
        val registeredIdsQuery = registeredIdsQueryBuilder.build()

        // Build the result
        val ids = mutableListOf<String>()

        val database = userDatabase.awaitFirst()
        var cursor: Cursor? = null
        // Transaction to perform the query
        database.beginTransaction()
        try {
            // If the query throws, cursor stays null and an empty list is returned.
            cursor = database.query(registeredIdsQuery)
            // Close the transaction
            database.setTransactionSuccessful()
        } catch (ex: SQLiteException) {
            Log.verbose(database.toString(), "SQLException:  ${ex.message}")
        } finally {
            database.endTransaction()
        }

        // Iterate over the values
        cursor?.use {
            while (it.moveToNext()) {
                ids += it.getString(0)
            }
        }
        return ids
    }

    /**
     * Finds the [ObjectIdentifier]s of private and invite sessions in the schedule database.
     *
     * @param ids Filters by the event id.
     *  If this list is empty, does not filter
     * @return A list of the [ObjectIdentifier]s, or an empty list if the query fails
     */
    override suspend fun findObjectIdentifiers(ids: List<String>): List<ObjectIdentifier> {
        val objectsQuery = buildPrivateInviteSessionsQuery(ids)

        // Setup the empty result list
        val result = mutableListOf<ObjectIdentifier>()

        return try {
            val database = scheduleDatabase.awaitFirst()
            if (database.isOpen) {
                // Only query when all the type tables exist
                val tablesPresent = database.query(tableExistenceQuery()).use { cursorTableExistence ->
                    cursorTableExistence.count == tableNames.count()
                }
                if (!tablesPresent) {
                    return emptyList()
                }
            } else {
                // This exception is caught below, so a closed database gives the same empty result
                // as a failed query.
                throw android.database.sqlite.SQLiteException("Database is closed")
            }

            database.query(objectsQuery).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val type = cursor.getString(1)
                    // The query only selects these two names, so the session fallback covers only
                    // names outside that pair.
                    val objectType = when (type) {
                        "Private Session" -> privateSessionType
                        "Invite Session" -> inviteSessionType
                        else -> CanonicalTypes.sessionType
                    }
                    val objectId = ObjectIdentifier(objectType = objectType, id = id)
                    result.add(objectId)
                }
            }
            result
        } catch (ex: Exception) {
            emptyList()
        }
    }

    /**
     * Replaces the object type of each of [registrations] that is a private or
     * invite session in the schedule database.
     * @return The corrected registrations, or [registrations] if the query fails
     */
    override suspend fun deleteAll(
        registrations: List<Registration>
    ): List<Registration> {
        // Query for all private and invite sessions
        val sessionsQuery = buildPrivateInviteSessionsQuery()
        val baseList = registrations.toMutableList()
        return try {
            val database = scheduleDatabase.awaitFirst()
            if (database.isOpen) {
                // Only query when all the type tables exist
                val tablesPresent = database.query(tableExistenceQuery()).use { cursorTableExistence ->
                    cursorTableExistence.count == tableNames.count()
                }
                if (!tablesPresent) {
                    return registrations
                }
            } else {
                throw android.database.sqlite.SQLiteException("Database is closed")
            }

            database.query(sessionsQuery).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val type = cursor.getString(1)
                    val objectType = when (type) {
                        "Private Session" -> privateSessionType
                        "Invite Session" -> inviteSessionType
                        else -> CanonicalTypes.sessionType
                    }
                    // Matching is on id only, ignoring the current type, and only the first
                    // registration with that id is replaced. The copy is appended to the end, so
                    // corrected entries move after the untouched ones.
                    registrations.find { it.objectIdentifier.id == id }
                        ?.let { registration ->
                            baseList.remove(registration)
                            baseList.add(registration.copy(objectIdentifier = ObjectIdentifier(objectType, id)))
                        }
                }
            }
            baseList
        } catch (ex: Exception) {
            registrations
        }
    }

    /**
     * Fetches the [Session]s for [serial] and [serials] from the schedule database,
     * keyed by their serial. Sessions without a start or end time are skipped.
     * This method does NOT ensure that the [serial] exists in the db
     */
    override suspend fun loadSessions(
        serial: String,
        serials: List<String>
    ): Map<String, Session> {
        // With no serials the lookup is skipped, even though serial alone could have been queried.
        if (serials.isEmpty()) {
            // We are missing serials parameter
            return emptyMap()
        }
        val sessionsQueryBuilder = SqlQuery.Builder()
        sessionsQueryBuilder.setTable(
            "event"
        )
        sessionsQueryBuilder.setColumns(
            arrayOf(
                "serial",
                "name",
                "time_start",
                "time_stop"
            )
        )
        // Where the serial of the event is in the list of serials
        sessionsQueryBuilder.appendWhere("serial in (")
        // Single quotes are doubled to form SQL string literals, for example O'Brien becomes
        // 'O''Brien'.
        sessionsQueryBuilder.appendWhere((listOf(serial) + serials).joinToString { "'${it.replace("'", "''")}'" })
        sessionsQueryBuilder.appendWhere(")")
        val sessionsQuery = sessionsQueryBuilder.build()

        val result = mutableMapOf<String, Session>()

        // Run the query
        val database = scheduleDatabase.awaitFirst()
        database.query(sessionsQuery).use { cursor ->
            while (cursor.moveToNext()) {
                val sessionSerial = cursor.getString(0)
                val sessionName = cursor.getString(1)
                val sessionStartTime = cursor.getDate(2)
                val sessionEndTime = cursor.getDate(3)
                // Rows missing either time are dropped. If serial also appears in serials, the
                // same row is fetched twice and the map keeps one entry.
                if (sessionStartTime != null && sessionEndTime != null) {
                    // Start and end time must be non-null
                    result[sessionSerial] = Session(
                        sessionSerial,
                        sessionName,
                        sessionStartTime,
                        sessionEndTime
                    )
                }
            }
        }

        return result
    }

    /**
     * Gets a [Flow] that observes the registration statuses of the provided
     * [objectIdentifiers].
     *
     * @param objectIdentifiers The [ObjectIdentifier]s to get the statuses for.
     * If null, does not filter the stored registrations.
     * @throws LocalRegistrationException if we cannot complete the request
     * @return A Flow that emits, for each combination of databases, a Flow that emits
     * 1.) [RegistrationStatus.CannotRegister] for every session type of each event
     *      that does not require registration
     * 2.) The [Registration]s stored in the user database
     * 3.) [RegistrationStatus.NotRegistered] for every remaining identifier
     */
    override fun observeRegistrations(
        objectIdentifiers: Set<ObjectIdentifier>?
    ): Flow<Flow<Registration>> {
        // LATEST keeps only the newest database handle when the collector is slower than the
        // source.
        val userDbFlow = userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow()
        val scheduleDbFlow = scheduleDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow()

        // The identifiers are emitted once, so a new inner flow is built each time either database
        // observable emits a new handle.
        return combine(userDbFlow, scheduleDbFlow, flowOf(objectIdentifiers)) { userDb, scheduleDb, ids ->
            flow {
                // A closed database yields an inner flow that completes without emitting.
                if (!userDb.isOpen) return@flow
                if (!scheduleDb.isOpen) return@flow
                // The remaining IDs that need to be registered.
                // Set so it is O(1) complexity to both remove and add
                val notRegisteredIds = ids?.toMutableSet() ?: mutableSetOf()

                val objectTypes = setOf(
                    ObjectType("session"),
                    ObjectType("private_session"),
                    ObjectType("invite_session")
                )

                // The list of event IDs that we are filtering by
                val eventIdsCsv = objectIdentifiers?.filter {
                    it.objectType in objectTypes &&
                            it.id.toIntOrNull() != null
                }?.joinToString {
                    it.id
                }

                try {
                    // Query that finds all the items that CANNOT have
                    // registration status as it does NOT require registration
                    val cannotRegisterSerialQueryBuilder = SqlQuery.Builder()
                    cannotRegisterSerialQueryBuilder.setTable(
                        "event"
                    )
                    cannotRegisterSerialQueryBuilder.setColumns(
                        arrayOf(
                            "serial"
                        )
                    )
                    cannotRegisterSerialQueryBuilder.appendWhere("(")
                    // registration_requirement != 1 evaluates to NULL for a NULL column, so NULL
                    // has to be tested separately to count as not requiring registration.
                    cannotRegisterSerialQueryBuilder.appendWhere("registration_requirement != 1")
                    cannotRegisterSerialQueryBuilder.appendWhere(" OR ")
                    cannotRegisterSerialQueryBuilder.appendWhere("registration_requirement IS NULL")
                    cannotRegisterSerialQueryBuilder.appendWhere(")")
                    if (eventIdsCsv != null) {
                        cannotRegisterSerialQueryBuilder.appendWhere(" AND ")
                        cannotRegisterSerialQueryBuilder.appendWhere(
                            "serial in (${eventIdsCsv})"
                        )
                    }
                    val sqlQuery = cannotRegisterSerialQueryBuilder.build()

                    // Emit a CannotRegister status for every session type of each serial found
                    scheduleDb.query(sqlQuery).use { cursor ->
                        while (scheduleDb.isOpen && cursor.moveToNext()) {
                            val serial = cursor.getString(0)
                            // CannotRegister is emitted for all three session types of each
                            // serial. Only an identifier with the same type and id is removed from
                            // notRegisteredIds.
                            for (objectType in objectTypes) {
                                val registration = Registration(
                                    objectIdentifier = ObjectIdentifier(
                                        objectType = objectType,
                                        id = serial
                                    ),
                                    // Cannot register status
                                    status = RegistrationStatus.CannotRegister
                                )
                                notRegisteredIds.remove(registration.objectIdentifier)
                                emit(registration)
                            }
                        }
                    }
                } catch (ex: SQLException) {
                    // Only SQLCipher's SQLException is wrapped. Other exceptions reach the
                    // collector unchanged.
                    throw LocalRegistrationException(cause = ex)
                }

                // Setup the query for finding any
                // values that are already stored in the database
                val alreadyRegisteredQueryBuilder = SqlQuery.Builder()
                alreadyRegisteredQueryBuilder.setTable(
                    RegistrationTable.getTableName()
                )
                alreadyRegisteredQueryBuilder.setColumns(
                    RegistrationTable.columns
                )
                // Types and ids are filtered as two independent IN lists. A stored row with a
                // requested id under a different requested type is therefore also emitted. If
                // every identifier was already resolved above, the id list is empty and nothing
                // matches.
                if (objectIdentifiers != null) {
                    val types = objectIdentifiers.map {
                        it.objectType.type
                    }.joinToString { "'${it.replace("'", "''")}'" }
                    val notRegisteredIdsCsv = notRegisteredIds.joinToString { id ->
                        "'${id.id.replace("'", "''")}'"
                    }
                    alreadyRegisteredQueryBuilder.appendWhere("type in ($types)")
                    alreadyRegisteredQueryBuilder.appendWhere(" AND ")
                    alreadyRegisteredQueryBuilder.appendWhere("id in ($notRegisteredIdsCsv)")
                }
                val notRegisteredQuery = alreadyRegisteredQueryBuilder.build()
                // Load the registrations and remove them from [notRegisteredIds]
                emitAll(query(userDb, notRegisteredQuery).onEach { registration ->
                    notRegisteredIds.remove(registration.objectIdentifier)
                })
                // Whatever is left was neither CannotRegister nor stored, and it is emitted last.
                // With null identifiers the set starts empty, so nothing is emitted here.
                notRegisteredIds.map { objectIdentifier ->
                    Registration(
                        objectIdentifier = objectIdentifier,
                        status = RegistrationStatus.NotRegistered
                    )
                }.forEach { emit(it) }
            }
        }
    }

    /**
     * Build the query for private invite sessions
     * @param eventIds The event ids that this query should load. If empty, do not filter
     */
    private fun buildPrivateInviteSessionsQuery(eventIds: List<String> = emptyList()): SqlQuery {
        // SqlQuery to find all Object Identifiers that have
        // a private or invite session type
        val objectsQueryBuilder = SqlQuery.Builder()
        objectsQueryBuilder.setTable(
            "type_event_links"
        )
        objectsQueryBuilder.setColumns(arrayOf(
            "type_event_links.event_id",
            "type.name"
        ))
        val objectsQuery = objectsQueryBuilder.build()
        objectsQuery.appendRaw(" JOIN type ON")
        objectsQuery.appendRaw("type_event_links.type_id = type.id")
        objectsQuery.appendRaw(" JOIN type_definition ON")
        objectsQuery.appendRaw("type.id = type_definition.type_id")
        objectsQuery.appendRaw(" AND type.name IN (")
        objectsQuery.appendRaw("'Private Session','Invite Session'")
        objectsQuery.appendRaw(")")
        objectsQuery.appendRaw(" WHERE type_definition.table_name = ('event')")
        if (eventIds.isNotEmpty()) {
            // Event ids are quoted with doubled single quotes, like the serial lists.
            objectsQuery.appendRaw(" AND type_event_links.event_id in (${eventIds.joinToString { "'${it.replace("'", "''")}'" }})")
        }
        return objectsQuery
    }


    /**
     * Queries the [registrationDatabase] with the given [sqlQuery]
     *
     * @return The flow of [Registration]s
     */
    private fun query(
        registrationDatabase: SQLiteDatabase,
        sqlQuery: SqlQuery
    ): Flow<Registration> {
        return flow {
            try {
                // The columns are read by position: id, type, status. This relies on the order of
                // RegistrationTable.instance.columns.
                registrationDatabase.query(sqlQuery).use { cursor ->
                    while (registrationDatabase.isOpen && cursor.moveToNext()) {
                        val id = cursor.getString(0)
                        val typeId = cursor.getString(1)
                        val status = cursor.getString(2)
                        val objectIdentifier = ObjectIdentifier(
                            objectType = ObjectType(
                                type = typeId
                            ),
                            id = id
                        )
                        // Unknown statuses fall back to CannotRegister
                        val thisStatus = try {
                            RegistrationStatus.valueOf(status)
                        } catch (ex: IllegalArgumentException) {
                            RegistrationStatus.CannotRegister
                        }
                        emit(
                            Registration(
                                objectIdentifier = objectIdentifier,
                                status = thisStatus
                            )
                        )
                    }
                }
            } catch (ex: SQLException) {
                throw LocalRegistrationException(
                    cause = ex
                )
            }
        }
    }

    /**
     * @return An [SqlQuery] that returns the tbl_name
     * of each of the [tableNames] that exists.
     */
    private fun tableExistenceQuery(): SqlQuery {
        val checkTablesBuilder = SqlQuery.Builder()
        checkTablesBuilder.setTable("sqlite_master")
        // sqlite_master also holds index and trigger rows whose tbl_name is their table. DISTINCT
        // makes each table count once, so the count check cannot be inflated by them.
        checkTablesBuilder.setDistinct(true)
        checkTablesBuilder.setColumns(
            arrayOf(
                "tbl_name"
            )
        )

        checkTablesBuilder.appendWhere(
            "tbl_name in (${tableNames.joinToString { "'$it'" }})"
        )
        return checkTablesBuilder.build()
    }
}
