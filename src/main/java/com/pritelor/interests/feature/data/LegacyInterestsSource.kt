/*
 * Reports and updates whether the user is interested in schedule objects, using the legacy data
 * objects, the user database and the schedule database. getInterests splits the requested
 * identifiers by type string and runs one coroutine per known type inside a channelFlow.
 * Session-like types go through asSessionInterests, which re-queries both databases whenever
 * either database observable emits. Every other type is resolved one identifier at a time through
 * findInterest. getSessionType reads the schedule database's type links and shares tableNames with
 * tableExistenceQuery to check that its tables exist first.
 */
package com.pritelor.interests.feature.data

import android.content.Context
import android.database.sqlite.SQLiteException
import com.pritelor.core.favorite.FavoriteManager
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.query
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.json.FavConfig
import com.selbero.azimov.model.userData.SyncFavorite
import com.selbero.azimov.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import net.sqlcipher.database.SQLiteDatabase

/**
 * Interests source backed by the legacy data objects and the user and schedule databases.
 *
 * Session interests are matched against the current user's favorites in the user database,
 * while other object types are resolved one by one from their data objects.
 */
internal class LegacyInterestsSource(
    private val context: Context,
    private val favoriteConfig: () -> FavConfig?,
    private val favoriteManager: () -> FavoriteManager,
    private val appInfoProvider: AppInfoProvider,
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>,
) : InterestsSource {

    override suspend fun findInterest(identifier: ObjectIdentifier): Interest? {
        return identifier.asDataObject()?.let { dataObject ->
            val favoriteCount = dataObject.favoriteCount
            // Validity is checked first, so an invalid object is CannotBeInterested even when its
            // count is negative; for a valid object, a count of -1 gives Locked, 3 gives
            // Interested and 0 gives NotInterested.
            val status = when {
                !dataObject.isValid -> InterestStatus.CannotBeInterested
                favoriteCount < 0 -> InterestStatus.Locked
                favoriteCount > 0 -> InterestStatus.Interested
                else -> InterestStatus.NotInterested
            }
            Interest(objectIdentifier = identifier, status = status)
        }
    }

    override suspend fun setInterest(interest: Interest): Boolean {
        // The result is false only when no data object is found; the outcome of the write calls
        // below is not checked.
        val dataObject = interest.objectIdentifier.asDataObject() ?: return false
        if (dataObject is Event) {
            // Every status other than Interested, Locked included, is written as 0, and the
            // favorite is stamped with the current time.
            val value = if (interest.status == InterestStatus.Interested) 1 else 0
            favoriteManager().updateFavorite(SyncFavorite(Date(), dataObject, value), 0, null)
        } else {
            dataObject.onDetach(context)
        }
        return true
    }

    override suspend fun getSessionType(objectId: Long): String? {
        // The id is inserted into the SQL text as a string, which is safe here only because a Long
        // renders as digits and an optional sign.
        val query = buildSessionTypeQuery(objectId.toString())
        var sessionType: String? = null
        try {
            val db = scheduleDatabase.awaitFirst()
            if (db != null && db.isOpen) {
                // sqlite_master is queried for distinct names, so the row count equals 3 only when
                // all three tables are present.
                val tablesExist = db.query(tableExistenceQuery()).use {
                    it.count == tableNames.size
                }
                if (tablesExist) {
                    db.query(query).use {
                        // Each row overwrites the result, so the last row wins, and a row with an
                        // unrecognized name resets the result to null.
                        while (it.moveToNext()) {
                            sessionType = when (it.getString(1)) {
                                "Private Session" -> "private_session"
                                "Invite Session" -> "invite_session"
                                else -> null
                            }
                        }
                    }
                }
                // A found type returns here; otherwise the throw below routes to the catch, and
                // the method returns null. An error from awaitFirst or from either query also ends
                // in null.
                sessionType?.let { return it }
            }
            throw SQLiteException("Database is closed")
        } catch (e: Exception) {
            // Any failure falls back to the type resolved so far
        }
        return sessionType
    }

    /**
     * The flow completes only after every launched child finishes, so it stays open while any
     * session flow's database observables are still active.
     */
    override fun getInterests(objectIdentifiers: List<ObjectIdentifier>) = channelFlow {
        // Types other than the six handled below are dropped without output, and duplicate
        // identifiers stay in their group.
        val groupedObjectIdentifiers = objectIdentifiers.groupBy { it.objectType.type }
        launch {
            groupedObjectIdentifiers["session"]?.let {
                asSessionInterests(it, "session").collect {
                    send(it)
                }
            }
        }
        launch {
            groupedObjectIdentifiers["private_session"]?.let {
                asSessionInterests(it, "private_session").collect {
                    send(it)
                }
            }
        }
        launch {
            groupedObjectIdentifiers["invite_session"]?.let {
                asSessionInterests(it, "invite_session").collect {
                    send(it)
                }
            }
        }
        launch {
            groupedObjectIdentifiers["attendee"]?.let {
                asInterests(it).collect {
                    send(it)
                }
            }
        }
        launch {
            groupedObjectIdentifiers["venue"]?.let {
                asInterests(it).collect {
                    send(it)
                }
            }
        }
        launch {
            groupedObjectIdentifiers["entity"]?.let {
                asInterests(it).collect {
                    send(it)
                }
            }
        }
    }

    /**
     * Identifiers are resolved in order, and those with no data object are skipped.
     */
    private fun asInterests(objectIdentifiers: List<ObjectIdentifier>) = objectIdentifiers.asFlow().mapNotNull {
        findInterest(it)
    }

    private fun asSessionInterests(
        objectIdentifiers: List<ObjectIdentifier>,
        type: String
    ): Flow<Interest> {
        // With LATEST, a burst of database emissions collapses to the newest one, and each new
        // value re-runs the query block.
        val userDatabaseFlowable = userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow()
        val scheduleDatabaseFlowable = scheduleDatabase
            .toFlowable(BackpressureStrategy.LATEST)
            .asFlow()
        // This emits once, so it is the database flows that re-trigger the combination.
        val objectIdentifierFlow = flowOf(objectIdentifiers)
        return combineTransform(
            userDatabaseFlowable,
            scheduleDatabaseFlowable,
            objectIdentifierFlow
        ) { userDb, scheduleDb, objects ->
            if (objects.isEmpty()) return@combineTransform
            // Ids are trimmed, and non-numeric ones are discarded; for example " 12 ", "abc" and
            // "7" give "12,7".
            val serialIds = objectIdentifiers.mapNotNull { it.id.trim().toLongOrNull() }
            if (serialIds.isEmpty()) return@combineTransform
            val sessionSerials = serialIds.joinToString(",")
            // A missing or closed user database yields no interests for this emission, not even
            // CannotBeInterested.
            if (userDb == null || !userDb.isOpen) {
                return@combineTransform
            }
            val favMap = mutableMapOf<Long, Int>()
            val query = SqlQuery.Builder().apply {
                setTable("EventFavorites")
                setColumns(arrayOf("serial", "active"))
                // The event code is bound as an argument, and the active filter keeps rows with a
                // zero flag out of favMap.
                appendWhereArgs("pid = ?", appInfoProvider.createInfo().eventCode)
                appendWhere(" AND ")
                appendWhere("active <> 0 ")
                appendWhere(" AND ")
                appendWhere("serial in ($sessionSerials)")
            }.build()
            userDb.query(query).use { cursor ->
                while (cursor.moveToNext()) {
                    // If a serial appears more than once, the last row's flag is kept.
                    favMap[cursor.getLong(0)] = cursor.getInt(1)
                }
            }
            if (scheduleDb == null || !scheduleDb.isOpen) {
                return@combineTransform
            }
            val eventQuery = SqlQuery.Builder().apply {
                setTable("event")
                setColumns(arrayOf("serial", "favoritable", "details_display_type"))
                appendWhere("serial in ($sessionSerials)")
            }.build()
            scheduleDb.query(eventQuery).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    val favoritable = cursor.getString(1)
                    // The comparison is on the string "0", so a null or any other value counts as
                    // favoritable.
                    val status = if (favoritable == "0") {
                        InterestStatus.CannotBeInterested
                    } else {
                        // For example, an active flag of -1 gives Locked, 2 gives Interested, and
                        // a serial with no favorite row gives NotInterested.
                        when (val favoritedStatus = favMap[id]) {
                            null -> InterestStatus.NotInterested
                            in Int.MIN_VALUE until 0 -> InterestStatus.Locked
                            else -> if (favoritedStatus > 0) {
                                InterestStatus.Interested
                            } else {
                                InterestStatus.NotInterested
                            }
                        }
                    }
                    // The identifier is rebuilt from the type argument and the numeric serial, so
                    // " 007" is reported as "7", and serials missing from the event table emit
                    // nothing.
                    emit(
                        Interest(
                            objectIdentifier = ObjectIdentifier(
                                objectType = ObjectType(type),
                                id = id.toString()
                            ),
                            status = status
                        )
                    )
                }
            }
        }
    }

    /**
     * This list is used both to name the tables and as the expected row count in the existence
     * check.
     */
    private val tableNames = listOf("type", "type_definition", "type_event_links")
    /**
     * The query joins each event link to its type and keeps only the two session type names
     * defined for the event table; column 1 is the type name read by getSessionType.
     */
    private fun buildSessionTypeQuery(id: String): SqlQuery {
        val query = SqlQuery.Builder().apply {
            setTable("type_event_links")
            setColumns(arrayOf("type_event_links.event_id", "type.name"))
        }.build()
        query.appendRaw(" JOIN type ON")
        query.appendRaw("type_event_links.type_id = type.id")
        query.appendRaw(" JOIN type_definition ON")
        query.appendRaw("type.id = type_definition.type_id")
        query.appendRaw(" AND type.name IN (")
        query.appendRaw("'Private Session','Invite Session'")
        query.appendRaw(")")
        query.appendRaw(" WHERE type_definition.table_name = ('event')")
        query.appendRaw(" AND type_event_links.event_id = $id")
        return query
    }

    // Query that checks if all needed tables exist in the schedule database.
    private fun tableExistenceQuery(): SqlQuery {
        val query = SqlQuery.Builder().apply {
            setTable("sqlite_master")
            setDistinct(true)
            setColumns(arrayOf("tbl_name"))
            // joinToString's default ", " separator produces a quoted list such as 'type',
            // 'type_definition', 'type_event_links'.
            appendWhere("tbl_name in (" + tableNames.joinToString { "'$it'" } + ")")
        }.build()
        return query
    }
}
