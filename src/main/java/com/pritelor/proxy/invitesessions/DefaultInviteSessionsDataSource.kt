/*
 * Builds a reactive list of schedule sessions tied to the user's invite-session registrations.
 * invitedSessions combines the latest user and schedule databases. For each pair it reads the
 * qualifying registration ids from the user database. If the schedule tables exist, it then runs
 * the special-sessions join for those ids and maps each row through cursorToSession. An empty list
 * results when the registration table, every matching registration or any schedule table is
 * missing, while a null or closed database fails the stream.
 */
package com.pritelor.proxy.invitesessions

import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.util.query
import com.pritelor.library.feature.schedule.api.data.InviteSessionsDataSource
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.domain.INVITE_SESSION
import com.pritelor.proxy.data.local.AllowedTable
import com.pritelor.proxy.data.local.EventTable.AllEvents
import com.pritelor.proxy.data.local.RegistrationTable
import com.pritelor.proxy.util.asSequence
import com.pritelor.proxy.util.getDate
import com.pritelor.registration.api.RegistrationStatus
import com.selbero.azimov.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import net.sqlcipher.database.SQLiteDatabase

/**
 * Default implementation of InviteSessionsDataSource used by the proxy app to get the InviteSessions for which a user is invited,
 * registered, or waitlisted.
 *
 * Gets the list of InviteSessions from the user database and the sessions from the schedule database, and returns a list of sessions with id's matching the appropriate invite session id's from the user database
 */
internal open class DefaultInviteSessionsDataSource(
    private val scheduleDatabaseObservable: Observable<SQLiteDatabase>,
    private val userDatabaseObservable: Observable<SQLiteDatabase>
) : InviteSessionsDataSource {

    /**
     * Tables the special-sessions join needs; invitedSessions runs that join only when
     * sqlite_master lists all three.
     */
    private val sessionTables = listOf("type", "type_definition", "type_event_links")

    /**
     * Joins each event to its type and type definition, keeps visible, non-TBA events of table
     * 'event' whose serial is among the given ids, and selects the event columns plus the type
     * name.
     */
    private fun buildSpecialSessionsQuery(specialSessionIds: List<ObjectIdentifier>): SqlQuery {

        val queryBuilder = SqlQuery.Builder()

        queryBuilder.setTable("event")
        queryBuilder.setColumns(AllEvents.columns + arrayOf("type.name"))

        val query = queryBuilder.build()

        query.appendRaw(" JOIN type_event_links ON")
        query.appendRaw("event.serial = type_event_links.event_id")
        query.appendRaw(" JOIN type ON")
        query.appendRaw("type_event_links.type_id = type.id")
        query.appendRaw(" JOIN type_definition ON")
        query.appendRaw("type.id = type_definition.type_id")
        query.appendRaw(" LEFT JOIN venue ON")
        query.appendRaw("event.venue = venue.serial")

        query.appendRaw(" LEFT JOIN Allowed ON")
        // Allowed.id is compared as text, so the serial is cast before the comparison.
        query.appendRaw(" CAST (event.serial as TEXT) = Allowed.id")

        // COALESCE treats a null is_tba as 0, so events without the flag stay in.
        query.appendRaw(" WHERE COALESCE(event.is_tba, 0) != 1")
        query.appendRaw(" AND Allowed.type = 'event'")
        query.appendRaw(" AND Allowed.allowed != ${AllowedTable.invisibleColumnValue}")
        query.appendRaw(" AND type_definition.table_name = ('event')")

        // Quotes inside ids are doubled so they stay inside the SQL string literal
        query.appendRaw(" AND event.serial IN (" +
            specialSessionIds.joinToString(transform = { "'${it.id.replace("'", "''")}'" }) +
            ")"
        )

        return query
    }

    /**
     * Because the selection is DISTINCT on tbl_name, the row count equals how many of the given
     * names exist as tables, e.g. 3 for sessionTables when all are present.
     */
    private fun tableExistenceQuery(tableNames: List<String>): SqlQuery {

        val builder = SqlQuery.Builder()

        builder.setTable("sqlite_master")

        builder.setDistinct(true)

        builder.setColumns(arrayOf("tbl_name"))

        builder.appendWhere("tbl_name in (${tableNames.joinToString(transform = { "'$it'" })})")

        return builder.build()
    }

    override val invitedSessions: Flowable<List<Session>> get() {
        val statuses = setOf(RegistrationStatus.Invited, RegistrationStatus.Registered, RegistrationStatus.WaitListed)
        // combineLatest emits only once both sources have emitted, then again each time either one
        // emits, rerunning the whole lookup against the newest pair; an exception thrown inside
        // map ends the stream with an error.
        return Flowables.combineLatest(
                userDatabaseObservable.toFlowable(BackpressureStrategy.LATEST),
                scheduleDatabaseObservable.toFlowable(BackpressureStrategy.LATEST)
            ).map { (userDatabaseInstance, scheduleDatabaseInstance) ->

                var sessions = mutableListOf<ObjectIdentifier>()

                if (userDatabaseInstance == null ||!userDatabaseInstance.isOpen) {
                    throw SQLiteException("User Database is closed")
                }

                val registrationTableCount = userDatabaseInstance.query(tableExistenceQuery(listOf(RegistrationTable.getTableName()))).use {
                    it.count
                }

                // Without exactly one matching table there is nothing to read, so an empty list is
                // emitted instead of an error.
                if (registrationTableCount != 1) {
                    return@map emptyList()
                }

                // Quotes each status's name and joins them with commas for the IN clause.
                val invitedSessions = statuses.joinToString(transform = { "'${it.name}'" })

                val builder = SqlQuery.Builder()
                builder.setTable(RegistrationTable.getTableName())
                builder.setColumns(RegistrationTable.columns)
                builder.appendWhere("type = 'invite_session'")
                builder.appendWhere(" AND ")
                builder.appendWhere("status in ($invitedSessions)")

                val innerCursor = userDatabaseInstance.query(builder.build())

                innerCursor.use { invitedSessionIdCursor ->
                    while (userDatabaseInstance.isOpen && invitedSessionIdCursor.moveToNext()) {
                        // The first registration column is taken as the session id.
                        val id = invitedSessionIdCursor.getString(0)

                        sessions.add(ObjectIdentifier(INVITE_SESSION, id))
                    }
                }

                // With no registrations the schedule query is not needed, so the schedule database
                // is not checked or queried.
                if (sessions.isEmpty()) {
                    return@map emptyList()
                }

                if (scheduleDatabaseInstance == null || !scheduleDatabaseInstance.isOpen) {
                    throw SQLiteException("Schedule Database is closed")
                }

                return@map scheduleDatabaseInstance.query(tableExistenceQuery(sessionTables)).use {
                    it.count
                }.let{
                    // If any of the three join tables is missing, the result is an empty list
                    // rather than a query against absent tables.
                    if (it != sessionTables.size) {
                        emptyList()
                    } else {
                        scheduleDatabaseInstance.query(buildSpecialSessionsQuery(sessions)).use { cursor ->
                            cursor.asSequence()
                                .mapNotNull {cursorToSession(it)}
                                .toList()
                        }
                    }
                }
            }
    }

    /**
     * Reads columns by position: 0 id, 1 title, 2 and 3 start and end dates, 4 venue, 5 picture, 6
     * subtitle; it is open so subclasses can change the mapping. A row lacking either date gives
     * null, and the caller's mapNotNull drops it.
     */
    protected open fun cursorToSession(cursor: Cursor): Session? {
        val startDate = cursor.getDate(2)
        val endDate = cursor.getDate(3)

        if (startDate == null || endDate == null) {
            return null
        }

        val id = cursor.getString(0)
        val title = cursor.getString(1)
        val venueName = cursor.getString(4)
        val pictureUrl= cursor.getString(5)
        val subTitle = cursor.getString(6)

        return Session(
                id = id,
                title = title,
                timeStart = startDate,
                timeStop = endDate,
                venue = venueName,
                pictureUrl = pictureUrl,
                subtitle = subTitle
        )
    }
}
