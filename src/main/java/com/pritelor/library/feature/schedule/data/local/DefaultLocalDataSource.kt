/*
 * Reads schedule data from a SQLCipher database: sessions, categories, data extensions, featured
 * phrases and session types. Every public getter turns the injected database observable into a
 * Flowable and re-runs its queries on each emitted database. It throws SQLiteException if that
 * database is closed, otherwise runs SQL built from SqlQuery builders and raw string fragments,
 * and maps cursor rows by column position into model objects. Most getters first count which type
 * tables exist in sqlite_master, then pick a type-aware query, a fallback query or an empty
 * result. Date strings are parsed by hand and memoised in a map kept for the life of the instance.
 */
package com.pritelor.library.feature.schedule.data.local

import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.query
import com.pritelor.library.feature.schedule.api.data.LocalDataSource
import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.domain.INVITE_SESSION
import com.pritelor.library.feature.schedule.domain.PRIVATE_SESSION
import com.pritelor.library.feature.schedule.domain.SESSION_CATEGORY
import com.pritelor.library.feature.schedule.domain.VENUE_CATEGORY
import com.pritelor.library.feature.schedule.util.generateSequence
import com.pritelor.library.feature.schedule.util.getOptionalInt
import com.pritelor.library.feature.schedule.util.getOptionalString
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.io.use
import net.sqlcipher.database.SQLiteDatabase

/**
 * Open so that subclasses can override the protected query builders and cursor mappers. A closed
 * database reaches subscribers as an error on the stream rather than an empty list.
 */
open class DefaultLocalDataSource(
        private val databaseObservable: Observable<SQLiteDatabase>
) : LocalDataSource {

    /**
     * Returns raw SQL text, not a SqlQuery, because the two regular-session queries splice it in
     * as an IN subquery. It selects serials of events linked to a type named 'Session' whose type
     * definition targets the event table.
     */
    private fun buildSessionEventIdsQuery(): String {
        val builder = SqlQuery.Builder()
        builder.setTable("event")
        builder.setColumns(
                arrayOf("event.serial")
        )
        val query = builder.build()

        query.appendRaw(" JOIN type_event_links ON")
        query.appendRaw(
                "event.serial = type_event_links.event_id"
        )

        query.appendRaw(" JOIN type ON")
        query.appendRaw(
                "type_event_links.type_id = type.id"
        )

        query.appendRaw(" JOIN type_definition ON")
        query.appendRaw(
                "type.id = type_definition.type_id"
        )

        // The IN list holds a single name, so only events typed exactly 'Session' pass this
        // subquery.
        query.appendRaw(" WHERE type.name IN ('Session')")
        query.appendRaw(" AND type_definition.table_name = ('event')")

        return query.sql
    }

    /**
     * Lists every event id that has any type link at all. Callers use it with NOT IN to select
     * untyped events, which are then treated as regular sessions alongside the 'Session' ones.
     */
    private fun buildNonSessionEventIdsQuery(): String {
        val builder = SqlQuery.Builder()
        builder.setTable("type_event_links")
        builder.setColumns(
                arrayOf(
                        "type_event_links.event_id"
                )
        )
        val query = builder.build()

        return query.sql
    }

    /**
     * Reads by position, so EventTable.AllEvents.columns must supply id, title, start, stop,
     * venue, picture, subtitle, session category serials, venue category serials and display time
     * as columns 0 to 9. Extra trailing columns, such as type.name from buildSpecialSessionsQuery,
     * are ignored. Returns null when either time is null or fails to parse, and callers drop those
     * rows with mapNotNull.
     */
    protected open fun sessionFromCursor(c: Cursor): Session? {
        val timeStart = parseDateTime(c, 2)
        val timeEnd = parseDateTime(c, 3)
        // Session category identifiers come first, then venue ones. For example, '3, 7' in column
        // 7 and '12' in column 8 give SESSION_CATEGORY 3, SESSION_CATEGORY 7, VENUE_CATEGORY 12.
        val identifiers = parseObjectIdentifiers(
                SESSION_CATEGORY, c.getString(7)
        ) + parseObjectIdentifiers(
                VENUE_CATEGORY, c.getString(8)
        )

        return if (timeStart != null && timeEnd != null) {
            Session(
                    id = c.getString(0),
                    title = c.getString(1),
                    timeStart = timeStart,
                    timeStop = timeEnd,
                    venue = c.getString(4),
                    pictureUrl = c.getString(5),
                    subtitle = c.getString(6),
                    categories = identifiers,
                    timeDisplay = c.getString(9),
            )
        } else {
            null
        }

    }

    // comma separated serials, each turned into an identifier of the given type
    private fun parseObjectIdentifiers(type: ObjectType, serials: String?): List<ObjectIdentifier> =
            if (serials.isNullOrEmpty()) {
                // Null and empty input both give no identifiers, so an event without categories
                // still produces a Session.
                emptyList()
            } else {
                // Each piece is trimmed, so '3, 7' yields ids '3' and '7' rather than ' 7'.
                serials.split(",").map { ObjectIdentifier(objectType = type, id = it.trim()) }
            }

    /**
     * Selects the event columns plus type.name as the last column, for visible, non-TBA events
     * that carry a type whose definition targets the event table. An event linked to several
     * matching types yields one row per type, so callers see repeated serials. An empty typeNames
     * or eventSerials list adds no filter on that field.
     */
    private fun buildSpecialSessionsQuery(
            typeNames: List<String>,
            eventSerials: List<String>
    ): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("event")
        builder.setColumns(
                EventTable.AllEvents.columns + arrayOf(
                        "type.name"
                )
        )
        val query = builder.build()

        query.appendRaw(" JOIN type_event_links ON")
        query.appendRaw(
                "event.serial = type_event_links.event_id"
        )

        query.appendRaw(" JOIN type ON")
        query.appendRaw(
                "type_event_links.type_id = type.id"
        )

        query.appendRaw(" JOIN type_definition ON")
        query.appendRaw(
                "type.id = type_definition.type_id"
        )

        // The LEFT JOIN keeps events that have no venue; their venue columns are then null.
        query.appendRaw(
                " LEFT JOIN venue ON"
        )
        query.appendRaw(
                "event.venue = venue.serial"
        )

        // Although this is a LEFT JOIN, the WHERE tests on Allowed.type and Allowed.allowed are
        // not true for null, so events with no Allowed row are dropped.
        query.appendRaw(
                " LEFT JOIN Allowed ON"
        )
        // Allowed.id is compared as text, so the event serial is cast to TEXT to match it.
        query.appendRaw(
                " CAST (event.serial as TEXT) = Allowed.id"
        )

        // COALESCE treats a null is_tba as 0, so events without the flag stay in and only is_tba =
        // 1 is excluded.
        query.appendRaw(
                " WHERE COALESCE(event.is_tba, 0) != 1"
        )
        query.appendRaw(
                " AND Allowed.type = 'event'"
        )
        query.appendRaw(
                " AND Allowed.allowed != ${AllowedTable.invisibleStatus}"
        )
        query.appendRaw(
                " AND type_definition.table_name = ('event')"
        )
        // Each name is wrapped in single quotes and joined with ', '. For example, listOf("Private
        // Session", "Invite Session") becomes IN ('Private Session', 'Invite Session').
        if (typeNames.isNotEmpty()) {
            query.appendRaw(
                    " AND type.name IN (${typeNames.joinToString { "'${it}'" }})"
            )
        }
        // Serials go in unquoted, so listOf("5", "9") becomes IN (5, 9) and is compared against
        // event.serial as numbers.
        if (eventSerials.isNotEmpty()) {
            query.appendRaw(
                    " AND event.serial IN (${eventSerials.joinToString { it }})"
            )
        }

        return query
    }

    /**
     * Pairs each event id with the name of every type linked to it whose definition targets the
     * event table. An empty eventIds list adds no id filter, so all typed events come back.
     */
    private fun buildSessionTypesQuery(eventIds: List<String>): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("type_event_links")
        builder.setColumns(
                arrayOf(
                        "type_event_links.event_id",
                        "type.name"
                )
        )
        val query = builder.build()

        query.appendRaw(" JOIN type ON")
        query.appendRaw(
                "type_event_links.type_id = type.id"
        )

        query.appendRaw(" JOIN type_definition ON")
        query.appendRaw(
                "type.id = type_definition.type_id"
        )

        // There is no WHERE clause here, so this AND, and the optional id filter below, extend the
        // type_definition join condition.
        query.appendRaw(" AND type_definition.table_name = ('event')")

        if (eventIds.isNotEmpty()) {
            query.appendRaw(
                    " AND type_event_links.event_id in (${eventIds.joinToString { it }})"
            )
        }

        return query
    }

    /**
     * Yields each ranked event's serial alongside a data_extensions value tied to the given key.
     * The LEFT JOIN gives a null value when nothing matches. The key is embedded in double quotes
     * directly in the SQL text. Only events with a non-null rank appear.
     */
    private fun buildEventExtensionQuery(key: String): SqlQuery {
        val builder = SqlQuery.Builder()

        builder.setTable("event")
        builder.setColumns(
                arrayOf(
                        "event.serial",
                        "data_extensions.value"
                )
        )
        val query = builder.build()

        query.appendRaw(" LEFT JOIN data_extensions")
        query.appendRaw(
                " ON event.serial = ("
        )
        query.appendRaw(" SELECT data_extensions.serial_ref")
        query.appendRaw(
                " WHERE data_extensions.key = \"$key\""
        )
        query.appendRaw(")")
        query.appendRaw(
                " WHERE event.rank IS NOT NULL"
        )

        return query
    }

    /**
     * Reads by position, so EventCategoryTable.AllCategories.columns must place id, name, sort
     * order and parent id at indices 0 to 3. The last two may be null.
     */
    protected open fun sessionCategoryFromCursor(c: Cursor) = Category(
            id = c.getString(0),
            name = c.getString(1),
            sortOrder = c.getOptionalInt(2),
            parentId =  c.getOptionalString(3)
    )

    /**
     * Each database emission re-runs the queries, and LATEST backpressure keeps only the newest
     * database while downstream is busy. When all type tables exist, the type-aware query keeps
     * only 'Session'-typed or untyped events; otherwise it falls back to one without type
     * restrictions. Both apply the filter's time and category bounds.
     */
    override fun getFilteredSessions(filter: SessionsFilter): Flowable<List<Session>> {
        val observable = databaseObservable.toFlowable(BackpressureStrategy.LATEST)
        val mapped = observable.map { db: SQLiteDatabase ->
            if (db.isOpen) {
                // sqlite_master is read with DISTINCT table names, so the count equals
                // tableNames.size, which is 3, only when every type table exists. For example,
                // with only 'type' present the count is 1 and defined is false.
                val defined = db.query(tableExistenceQuery()).use {
                    it.count == tableNames.size
                }
                val cursor = if (defined) {
                    db.query(buildFilteredRegularUndefinedSessionsQuery(filter))
                } else {
                    db.query(buildFilteredSessionsQuery(filter))
                }
                // toList materialises the lazy sequence inside use, before the cursor is closed.
                // use also closes the cursor if sessionFromCursor throws.
                cursor.use {
                    it.generateSequence()
                            // don't allow null values!
                            .mapNotNull { sessionFromCursor(it) }
                            .toList()
                }
            } else {
                // Throwing inside map makes the Flowable emit onError, which ends the stream for
                // its subscribers.
                throw SQLiteException("Database is closed")
            }
        }

        return mapped
    }

    override fun getPrivateSessions(): Flowable<List<Session>> {
        val observable = databaseObservable.toFlowable(BackpressureStrategy.LATEST)
        val mapped = observable.map { db: SQLiteDatabase ->
            if (db.isOpen) {
                val defined = db.query(tableExistenceQuery()).use {
                    it.count == tableNames.size
                }
                // Without the type tables no event can carry the 'Private Session' type, so an
                // empty list is emitted instead of running the join query.
                if (!defined) {
                    emptyList<Session>()
                } else {
                    // The extra type.name column sits after the session columns, so
                    // sessionFromCursor's positional reads still line up.
                    db.query(
                            buildSpecialSessionsQuery(
                                    listOf("Private Session"),
                                    emptyList()
                            )
                    ).use {
                        it.generateSequence()
                                // don't allow null values!
                                .mapNotNull { sessionFromCursor(it) }
                                .toList()
                    }
                }
            } else {
                throw SQLiteException("Database is closed")
            }
        }

        return mapped
    }

    /**
     * Same joins and filters as buildFilteredSessionsQuery, but additionally restricted to events
     * typed 'Session' or with no type link at all. It is chosen only when all type tables exist,
     * because the subqueries read them.
     */
    protected open fun buildFilteredRegularUndefinedSessionsQuery(filter: SessionsFilter): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("event")
        builder.setDistinct(true)
        builder.setColumns(EventTable.AllEvents.columns)
        val query = builder.build()
        query.appendRaw(" LEFT JOIN event_event_category_links ON")
        query.appendRaw(
                "event.serial = event_event_category_links.event"
        )
        // The closure join maps each linked category to the categories recorded as its parents via
        // parent_ref. A category id filter therefore matches events whose own category has that id
        // as a recorded parent.
        query.appendRaw(" LEFT JOIN event_category_closure ON")
        query.appendRaw(
                "event_event_category_links.event_category = event_category_closure.child_ref"
        )
        query.appendRaw(" LEFT JOIN event_category ON")
        query.appendRaw(
                "event_category_closure.parent_ref = event_category.serial"
        )
        query.appendRaw(" LEFT JOIN venue ON")
        query.appendRaw(
                "event.venue = venue.serial"
        )
        query.appendRaw(" LEFT JOIN Allowed ON")
        query.appendRaw(
                " CAST(event.serial as TEXT) = Allowed.id"
        )
        query.appendRaw(
                " WHERE COALESCE(event.is_tba, 0) != 1"
        )
        query.appendRaw(" AND Allowed.type = 'event'")
        query.appendRaw(
                " AND Allowed.allowed != ${AllowedTable.invisibleStatus}"
        )

        // The parenthesis opened here is closed by the appendRaw(")") below. Without it, the OR
        // would bind looser than the earlier AND conditions and let untyped invisible or TBA
        // events through.
        query.appendRaw(
                " AND (event.serial IN ("
                        + buildSessionEventIdsQuery()
                        + ")"
        )

        // Events absent from type_event_links count as regular sessions too.
        query.appendRaw(
                " OR event.serial NOT IN ("
                        + buildNonSessionEventIdsQuery()
                        + ")"
        )

        query.appendRaw(")")
        val timeStart = filter.timeStart
        if (timeStart != null) {
            // Bounds are formatted as fixed-width UTC 'yyyy-MM-dd HH:mm:ss' strings and compared
            // as text. That ordering matches time order only while the stored values use the same
            // format.
            query.appendRaw(
                    " AND event.time_start >= '${formatDateTime(timeStart)}'"
            )
        }
        val timeStop = filter.timeStop
        if (timeStop != null) {
            // The stop bound requires the event to end by timeStop, not merely to start before it.
            query.appendRaw(
                    " AND event.time_stop <= '${formatDateTime(timeStop)}'"
            )
        }
        val categoryIds = filter.categoryIds
        if (categoryIds != null) {
            // Ids are joined unquoted with ', '. A null categoryIds skips the category filter
            // entirely.
            query.appendRaw(
                    " AND event_category.serial in (${categoryIds.joinToString()})"
            )
        }
        return query
    }

    /**
     * Fallback used when the type tables are missing. It has the same joins, visibility and filter
     * conditions as the type-aware version but no Session/untyped restriction.
     */
    protected open fun buildFilteredSessionsQuery(filter: SessionsFilter): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("event")
        // DISTINCT is needed because the category and closure joins produce one row per matching
        // parent category of an event.
        builder.setDistinct(true)
        builder.setColumns(EventTable.AllEvents.columns)
        val query = builder.build()
        query.appendRaw(" LEFT JOIN event_event_category_links ON")
        query.appendRaw(
                "event.serial = event_event_category_links.event"
        )
        query.appendRaw(
                " LEFT JOIN event_category_closure ON"
        )
        query.appendRaw(
                "event_event_category_links.event_category = event_category_closure.child_ref"
        )
        query.appendRaw(
                " LEFT JOIN event_category ON"
        )
        query.appendRaw(
                "event_category_closure.parent_ref = event_category.serial"
        )
        query.appendRaw(" LEFT JOIN venue ON")
        query.appendRaw(
                "event.venue = venue.serial"
        )
        query.appendRaw(" LEFT JOIN Allowed ON")
        query.appendRaw(
                " CAST(event.serial as TEXT) = Allowed.id"
        )
        query.appendRaw(
                " WHERE COALESCE(event.is_tba, 0) != 1"
        )
        query.appendRaw(
                " AND Allowed.type = 'event'"
        )
        query.appendRaw(
                " AND Allowed.allowed != ${AllowedTable.invisibleStatus}"
        )

        val timeStart = filter.timeStart
        if (timeStart != null) {
            query.appendRaw(
                    " AND event.time_start >= '${formatDateTime(timeStart)}'"
            )
        }
        val timeStop = filter.timeStop
        if (timeStop != null) {
            query.appendRaw(
                    " AND event.time_stop <= '${formatDateTime(timeStop)}'"
            )
        }
        val categoryIds = filter.categoryIds
        if (categoryIds != null) {
            query.appendRaw(
                    " AND event_category.serial in (${categoryIds.joinToString()})"
            )
        }
        return query
    }

    /**
     * Like getFilteredSessions but with no time or category bounds. It picks the type-restricted
     * query only when every type table exists.
     */
    override fun getAllSessions(): Flowable<List<Session>> {
        val observable = databaseObservable.toFlowable(BackpressureStrategy.LATEST)
        val mapped = observable.map { db: SQLiteDatabase ->
            if (db.isOpen) {
                val defined = db.query(tableExistenceQuery()).use {
                    it.count == tableNames.size
                }
                val cursor = if (defined) {
                    db.query(buildRegularUndefinedSessionsQuery())
                } else {
                    db.query(buildAllEventsQuery())
                }

                cursor.use {
                    it.generateSequence()
                            // don't allow null values!
                            .mapNotNull { sessionFromCursor(it) }
                            .toList()
                }
            } else {
                throw SQLiteException("Database is closed")
            }
        }

        return mapped
    }

    /**
     * Unfiltered counterpart of buildFilteredRegularUndefinedSessionsQuery. Without the category
     * joins there is no per-category row fan-out, and DISTINCT is not set.
     */
    protected open fun buildRegularUndefinedSessionsQuery(): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("event")
        builder.setColumns(EventTable.AllEvents.columns)
        val query = builder.build()

        query.appendRaw(
                " LEFT JOIN venue ON")
        query.appendRaw(
                "event.venue = venue.serial"
        )

        query.appendRaw(
                " LEFT JOIN Allowed ON"
        )
        query.appendRaw(
                " CAST (event.serial as TEXT) = Allowed.id"
        )

        query.appendRaw(
                " WHERE COALESCE(event.is_tba, 0) != 1"
        )
        query.appendRaw(
                " AND Allowed.type = 'event'"
        )
        query.appendRaw(
                " AND Allowed.allowed != ${AllowedTable.invisibleStatus}"
        )

        query.appendRaw(
                " AND (event.serial IN ("
                        + buildSessionEventIdsQuery()
                        + ")"
        )

        query.appendRaw(
                " OR event.serial NOT IN ("
                        + buildNonSessionEventIdsQuery()
                        + ")"
        )

        // Closes the parenthesis opened before the 'Session' subquery, so the OR applies only
        // between the two serial tests.
        query.appendRaw(")")

        return query
    }

    /**
     * Fallback when the type tables are missing: it returns every visible, non-TBA event
     * regardless of type.
     */
    protected open fun buildAllEventsQuery(): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("event")
        builder.setColumns(EventTable.AllEvents.columns)
        val query = builder.build()

        query.appendRaw(
                " LEFT JOIN venue ON")
        query.appendRaw(
                "event.venue = venue.serial"
        )

        query.appendRaw(
                " LEFT JOIN Allowed ON"
        )
        query.appendRaw(
                " CAST (event.serial as TEXT) = Allowed.id"
        )

        query.appendRaw(
                " WHERE COALESCE(event.is_tba, 0) != 1"
        )
        query.appendRaw(
                " AND Allowed.type = 'event'"
        )
        query.appendRaw(
                " AND Allowed.allowed != ${AllowedTable.invisibleStatus}"
        )

        return query
    }

    /**
     * First builds a serial-to-type map for requested events typed 'Private Session' or 'Invite
     * Session'. It then reads the extension rows for the keys and keeps those whose id was
     * requested. Ids missing from the map, and every id when the type tables are absent, get
     * CanonicalTypes.sessionType.
     */
    override fun getDataExtensions(keys: List<String>, ids: List<ObjectIdentifier>): Flowable<List<DataExtensionModel>> {
        // Only the id strings are compared from here on, so the objectType of each requested
        // identifier plays no part.
        val ids = ids.map { it.id }
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { db ->
            if (db.isOpen) {
                val defined = db.query(tableExistenceQuery()).use {
                    it.count == tableNames.size
                }
                val typeMap = if (defined) {
                    db.query(buildSpecialSessionsQuery(listOf(
                            "Private Session", "Invite Session"), emptyList())
                    ).use {
                        mutableMapOf<String, ObjectType>().also {
                            map ->
                            while (it.moveToNext()) {
                                val id = it.getString(0)
                                if (!ids.contains(id)) {
                                    continue
                                }
                                // type.name is the last column. If one event has both types, the
                                // row read last wins because it overwrites the earlier map entry.
                                map[id] = when(it.getString(it.columnCount - 1)) {
                                    "Private Session" -> PRIVATE_SESSION
                                    "Invite Session" -> INVITE_SESSION
                                    else -> CanonicalTypes.sessionType
                                }
                            }
                        }
                    }
                } else {
                    emptyMap<String, ObjectType>()
                }
                // Filtering by id happens in Kotlin after the query, so the SQL reads every
                // extension row for the keys.
                db.query(buildDataExtensionsQuery(keys)).use {
                    it.generateSequence()
                            .map { dataExtensionFromCursor(it, typeMap) }
                            .filter { ids.contains(it.id) }
                            .toList()
                }
            } else {
                throw SQLiteException("Database is closed")
            }
        }
    }

    /**
     * Restricts rows to table_name 'e' and a key from keys, each key quoted. The column order must
     * give id, key and value at 0 to 2 for dataExtensionFromCursor.
     */
    protected open fun buildDataExtensionsQuery(keys: List<String>): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("data_extensions")
        builder.appendWhere("data_extensions.table_name == 'e' ")
        builder.appendWhere(" AND ")
        builder.appendWhere(
                "data_extensions.key in (${keys.joinToString { "'${it}'" }})")
        builder.setColumns(DataExtensionTable.AllExtraData.columns)
        return builder.build()
    }

    /**
     * An id with no entry in typeMap falls back to CanonicalTypes.sessionType.
     */
    protected open fun dataExtensionFromCursor(c: Cursor, typeMap: Map<String, ObjectType>): DataExtensionModel {
        val id = c.getString(0)
        return DataExtensionModel(
                id = id,
                key = c.getString(1),
                value = c.getString(2),
                type = typeMap[id] ?: CanonicalTypes.sessionType
        )
    }

    protected open fun buildVenueCategoriesQuery(): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("venue_category")
        builder.setColumns(VenueCategoryTable.AllCategories.columns)

        return builder.build()
    }

    /**
     * Goes through getListFromDb, so this list re-emits on every database emission as well.
     */
    override fun getVenueCategories(): Flowable<List<Category>> {
        return getListFromDb(buildVenueCategoriesQuery(), this::venueCategoryFromCursor)
    }

    /**
     * Only categories flagged show_in_filters = 1 are returned.
     */
    protected open fun buildSessionCategoriesQuery(): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("event_category")
        builder.appendWhere(
                "event_category.show_in_filters = 1")
        builder.setColumns(EventCategoryTable.AllCategories.columns)

        return builder.build()
    }

    override fun getSessionCategories(): Flowable<List<Category>> {
        return getListFromDb(buildSessionCategoriesQuery(), this::sessionCategoryFromCursor)
    }

    /**
     * Generic path for lists read with a single query: every row is mapped by cursorTransform with
     * no null filtering, and the list is built before the cursor closes. The same sqlQuery object
     * is reused on each emission.
     */
    protected open fun <T> getListFromDb(sqlQuery: SqlQuery, cursorTransform: (Cursor) -> T): Flowable<List<T>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
                .map { db ->
                    if (db.isOpen) {
                        db.query(sqlQuery).use { cursor ->
                            cursor.generateSequence().map(cursorTransform).toList()
                        }
                    } else {
                        throw SQLiteException("Database is closed")
                    }
                }
    }

    /**
     * Same positional layout as sessionCategoryFromCursor: id, name, optional sort order and
     * optional parent id at indices 0 to 3.
     */
    protected open fun venueCategoryFromCursor(c: Cursor) = Category(
            id = c.getString(0),
            name = c.getString(1),
            sortOrder = c.getOptionalInt(2),
            parentId =  c.getOptionalString(3)
    )

    /**
     * Converts to UTC before formatting so the result matches the stored UTC strings. For example,
     * 10:30 at offset +02:00 becomes 08:30. Locale.US keeps the digits ASCII.
     */
    private fun formatDateTime(time: ZonedDateTime): String {
        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)
        return time.toOffsetDateTime().atZoneSameInstant(ZoneOffset.UTC).format(
                dateFormatter
        )
    }

    /**
     * Keyed by the raw database string and shared across all queries of this instance. Entries are
     * only ever added, so it grows with each distinct timestamp read.
     */
    private val dateTimeCache = mutableMapOf<String, ZonedDateTime>()

    // expects "yyyy-MM-dd HH:mm:ss" in UTC
    private fun parseDateTime(cursor: Cursor, index: Int): ZonedDateTime? {
        val timeStart = cursor.getString(index)

        return if (timeStart != null) {
            // A hit returns the cached instance without validating the string again.
            if (dateTimeCache.containsKey(timeStart)) {
                dateTimeCache[timeStart]
            } else {
                try {
                    // The fixed positions reject any other layout, such as a 'T' separator or
                    // fractional seconds, by throwing IllegalArgumentException, and the method
                    // then returns null.
                    require(timeStart.length == 19) { "Required string length of 19, found ${timeStart.length}" }
                    require(timeStart[4] == '-') { "Missing required '-' at index 4" }
                    require(timeStart[7] == '-') { "Missing required '-' at index 7" }
                    require(timeStart[10] == ' ') { "Missing required ' ' at index 10" }
                    require(timeStart[13] == ':') { "Missing required ':' at index 13" }
                    require(timeStart[16] == ':') { "Missing required ':' at index 16" }
                    // Each field is assembled digit by digit. For example, '08:05:09' at indices
                    // 11 to 18 yields hour 8, minute 5 and second 9.
                    val year = Character.digit(timeStart[0], 10) * 1000 +
                            Character.digit(timeStart[1], 10) * 100 +
                            Character.digit(timeStart[2], 10) * 10 +
                            Character.digit(timeStart[3], 10)
                    val month = Character.digit(timeStart[5], 10) * 10 + Character.digit(timeStart[6], 10)
                    val day = Character.digit(timeStart[8], 10) * 10 + Character.digit(timeStart[9], 10)
                    val hour = Character.digit(timeStart[11], 10) * 10 + Character.digit(timeStart[12], 10)
                    val minute = Character.digit(timeStart[14], 10) * 10 + Character.digit(timeStart[15], 10)
                    val second = Character.digit(timeStart[17], 10) * 10 + Character.digit(timeStart[18], 10)
                    // Out-of-range fields such as month 13 make ZonedDateTime.of throw
                    // DateTimeException, which is caught below. Only successful parses are cached.
                    ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
                            .also {
                                dateTimeCache[timeStart] = it
                            }
                } catch (e: DateTimeException) {
                    // Both failure kinds are logged at verbose level and yield null, which makes
                    // sessionFromCursor drop the row. Failed strings are not cached, so they are
                    // parsed again on each read.
                    Log.verbose("LocalDatabaseSource", "Error parsing database DateTime string: $timeStart")
                    null
                } catch (e: IllegalArgumentException) {
                    Log.verbose("LocalDatabaseSource", "Error parsing database DateTime string: $timeStart")
                    null
                }
            }
        } else {
            null
        }
    }

    // session types can only be resolved when all of these tables exist
    private val tableNames = listOf(
            "type",
            "type_definition",
            "type_event_links",
    )

    /**
     * Returns one row per existing table among tableNames. Each caller compares the row count with
     * tableNames.size to decide whether the type queries can run.
     */
    private fun tableExistenceQuery(): SqlQuery {
        val builder = SqlQuery.Builder()
        builder.setTable("sqlite_master")
        builder.setDistinct(true)
        builder.setColumns(arrayOf("tbl_name"))
        builder.appendWhere(
                "tbl_name in (${tableNames.joinToString { "'${it}'" }})"
        )

        return builder.build()
    }

    /**
     * Reads a serial-to-phrase map for ranked events, resolves Private and Invite session types
     * for those serials, and emits one FeaturedSession per map entry. The phrase is null when an
     * event has no extension under the key.
     */
    override fun getFeaturedSessions(featuredPhraseKey: String): Flowable<List<FeaturedSession>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
                .map { db ->
                    if (db.isOpen) {
                        val featured = db.query(
                                buildEventExtensionQuery(featuredPhraseKey)
                        ).use {
                            // toMap keeps the last value when a serial repeats.
                            it.generateSequence().map {
                                it.getString(0) to
                                if (it.isNull(1)) {
                                    null
                                } else {
                                    it.getString(1)
                                }
                            }.toMap()
                        }
                        val defined = db.query(tableExistenceQuery()).use {
                            it.count == tableNames.size
                        }
                        val typeMap = if (defined) {
                            // Passing the featured serials limits the type query to those events.
                            // An empty map passes an empty list, which removes the serial filter
                            // from the SQL.
                            db.query(buildSpecialSessionsQuery(
                                    listOf("Private Session", "Invite Session"), featured.keys.toList())
                            ).use {
                                mutableMapOf<String, ObjectType>().also {
                                    map ->
                                    while (it.moveToNext()) {
                                        val id = it.getString(0)
                                        // When featured is empty the SQL has no serial filter, and
                                        // this check keeps the type map empty.
                                        if (!featured.keys.contains(id)) {
                                            continue
                                        }
                                        map[id] = when(it.getString(it.columnCount - 1)) {
                                            "Private Session" -> PRIVATE_SESSION
                                            "Invite Session" -> INVITE_SESSION
                                            else -> CanonicalTypes.sessionType
                                        }
                                    }
                                }
                            }
                        } else {
                            emptyMap<String, ObjectType>()
                        }

                        // return@map returns from the map lambda, supplying the emitted list, not
                        // from getFeaturedSessions.
                        return@map featured.entries.map {
                            FeaturedSession(
                                    objectIdentifier = ObjectIdentifier(
                                            objectType = typeMap[it.key] ?: CanonicalTypes.sessionType,
                                            id = it.key
                                    ),
                                    featuredPhrase = it.value
                            )
                        }.toList()
                    } else {
                        throw SQLiteException("Database is closed")
                    }
                }
    }

    /**
     * Maps each event id to an ObjectIdentifier typed from its linked type names. Ids with no type
     * link are absent from the result, and the map is empty when the type tables are missing.
     */
    override suspend fun getSessionObjects(eventIds: List<String>): Flowable<Map<String, ObjectIdentifier>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
                .map { db ->
                    if (db.isOpen) {
                        val defined = db.query(tableExistenceQuery()).use {
                            it.count == tableNames.size
                        }
                        if (!defined) {
                            emptyMap<String, ObjectIdentifier>()
                        } else {
                            // An empty eventIds list removes the id filter, so every typed event
                            // is returned.
                            db.query(buildSessionTypesQuery(eventIds)).use {
                                mutableMapOf<String, ObjectIdentifier>().also {
                                    map ->
                                    while (it.moveToNext()) {
                                        val eventId = it.getString(0)
                                        // An event with several types keeps the identifier from
                                        // its last row, because later rows overwrite earlier ones.
                                        // Names other than 'Private Session' and 'Invite Session'
                                        // map to CanonicalTypes.sessionType.
                                        map[eventId] = ObjectIdentifier(
                                                objectType = when(it.getString(1)) {
                                                    "Private Session" -> PRIVATE_SESSION
                                                    "Invite Session" -> INVITE_SESSION
                                                    else -> CanonicalTypes.sessionType
                                                },
                                                id = eventId
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        throw SQLiteException("Database is closed")
                    }
                }
    }
}
