/*
 * Stores recommendations in an SQLCipher user database and maps schedule event ids to session
 * object identifiers read from a schedule database. The constructor subscribes to both database
 * observables on the io scheduler and keeps the latest emitted database in mutable fields, so
 * every query method then runs synchronously against whatever is cached. Reads build SqlQuery
 * objects, walk a cursor inside a transaction and turn rows into Recommendation or
 * ObjectIdentifier values. Saving first deletes rows matching the source and object-type filter,
 * then replaces each recommendation in one transaction and re-emits them one by one.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.util.closeIfOpen
import com.pritelor.core.util.query
import com.pritelor.core.util.asSequence
import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

internal class DatabaseRecommendationsLocalStore(
    private val userDatabaseObservable: Observable<SQLiteDatabase>,
    private val scheduleDatabaseObservable: Observable<SQLiteDatabase>,
) : RecommendationsLocalStore {
    /**
     * Null until the observable first emits, and each later emission overwrites it; while it is
     * null or closed, the methods complete without emitting.
     */
    private var userDatabase: SQLiteDatabase? = null
    private var scheduleDatabase: SQLiteDatabase? = null

    /**
     * Shared by the existence query and by getObjectIdentifiers, which needs all three of these
     * tables to be present.
     */
    private val tableNames = listOf("type", "type_definition", "type_event_links")

    init {
        // keep the result of the database observable, so we can do queries synchronously
        userDatabaseObservable.subscribeOn(Schedulers.io()).subscribe { userDatabase = it }
        scheduleDatabaseObservable.subscribeOn(Schedulers.io()).subscribe { scheduleDatabase = it }
    }

    /**
     * Rows come back in insertion order via rowid, filtered by the same where clause that
     * clearRecommendations uses to delete.
     */
    private fun buildRecommendationsQuery(
        source: String?,
        objectTypes: List<RecommendationObjectType>,
    ): SqlQuery {
        return SqlQuery.Builder().also {
            it.setTable("recommendations")
            it.setColumns(RecommendationTable.columns.projection)
            it.setOrderBy("rowid")
            buildWhereClause(source, objectTypes)?.also { (whereClause, args) ->
                it.appendWhereArgs(whereClause, *args)
            }
        }.build()
    }

    /**
     * Joins each event link to its type and keeps only types whose definition targets the event
     * table; an empty id list adds no id filter, so every linked event is returned.
     */
    private fun buildSessionTypesQuery(sessionIds: List<String>): SqlQuery {
        return SqlQuery.Builder().also {
            it.setTable("type_event_links")
            it.setColumns(arrayOf(
                "type_event_links.event_id", // 0
                "type.name",                 // 1
            ))
        }.build().apply {
            appendRaw(" JOIN type ON")
            appendRaw("type_event_links.type_id = type.id")
            appendRaw(" JOIN type_definition ON")
            appendRaw("type.id = type_definition.type_id")
            appendRaw(" WHERE type_definition.table_name = ('event')")
            if (sessionIds.isNotEmpty()) {
                // ids are written into the SQL as literals, so embedded quotes are doubled
                appendRaw(" AND type_event_links.event_id in (${sessionIds.joinToString { "'${it.replace("'", "''")}'" }})")
            }
        }
    }

    /**
     * Example: source "feed" with types [(book, null), (audio, "podcast")] gives "source = ? AND
     * ((object_type = ?) OR (object_type = ? AND object_subtype = ?))" with args [feed, book,
     * audio, podcast]. A blank source counts as absent. With no source and no types, the result is
     * an empty string and an empty array, never null.
     */
    private fun buildWhereClause(
        source: String?,
        objectTypes: List<RecommendationObjectType>,
    ): Pair<String, Array<String>>? {
        val args = mutableListOf<String>()
        var whereClause = ""

        source?.takeIf { it.isNotBlank() }?.also {
            whereClause += "source = ?"
            args.add(it)
        }

        if (objectTypes.isNotEmpty()) {
            // The AND joiner is added only when the source condition was actually written above.
            source?.takeIf { it.isNotBlank() }?.also {
                whereClause += " AND "
            }
            whereClause += "("
            objectTypes.forEachIndexed { index, objectType ->
                if (index > 0) {
                    whereClause += " OR "
                }
                whereClause += "(object_type = ?"
                args.add(objectType.type)
                objectType.subtype?.takeIf { it.isNotBlank() }?.also {
                    whereClause += " AND object_subtype = ?"
                    args.add(it)
                }
                whereClause += ")"
                // Closes the outer group that wraps all the OR alternatives, once the last
                // alternative has been appended.
                if (index == objectTypes.size - 1) {
                    whereClause += ")"
                }
            }
        }

        return whereClause to args.toTypedArray()
    }

    /**
     * Distinct table names from sqlite_master, so the row count equals how many of the listed
     * tables exist.
     */
    private fun buildTableExistenceQuery(): SqlQuery {
        return SqlQuery.Builder().also {
            it.setTable("sqlite_master")
            it.setDistinct(true)
            it.setColumns(arrayOf("tbl_name"))
            it.appendWhere("tbl_name in (${tableNames.joinToString { "'$it'" } })")
        }.build()
    }

    /**
     * A null subtype is stored as the type itself, so a row read back has subtype equal to type
     * rather than null.
     */
    private fun Recommendation.toContentValues(source: String): ContentValues {
        return ContentValues().also {
            it.put("source", source)
            it.put("object_id", objectId)
            it.put("object_type", objectType.type)
            it.put("object_subtype", objectType.subtype ?: objectType.type)
            it.put("recommendation_type", recommendationType)
            it.put("phrase", recommendationPhrase)
            it.put("recommendation_ids", recommendationIds.joinToString(","))
        }
    }

    /**
     * Reads columns 1 to 6 by position, so these indexes must match the order of
     * RecommendationTable.columns.projection. A null id column gives an empty list, but an empty
     * string gives a list holding one empty string.
     */
    private fun Cursor.toRecommendation(): Recommendation {
        return Recommendation(
            objectId = getString(1),
            objectType = RecommendationObjectType(
                type = getString(2),
                subtype = getString(3),
            ),
            recommendationType = getString(4),
            recommendationPhrase = getString(5),
            recommendationIds = getString(6)?.split(",") ?: emptyList(),
        )
    }

    override fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>,
    ): Observable<Recommendation> {
        // Completion is signalled in the finally block, so an SQLiteException is only logged and
        // the stream completes normally after whatever rows were already emitted.
        return Observable.create { emitter ->
            userDatabase?.takeIf { it.isOpen }?.also { db ->
                db.beginTransaction()
                var cursor: Cursor? = null

                try {
                    val queryCursor = db.query(buildRecommendationsQuery(source, objectTypes))
                    cursor = queryCursor
                    // Iteration stops early once the subscriber disposes; map reads from
                    // queryCursor, which the sequence has positioned on the current row.
                    queryCursor.asSequence()
                        .takeWhile { !emitter.isDisposed }
                        .map { queryCursor.toRecommendation() }
                        .forEach { emitter.onNext(it) }

                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.verbose(db.toString(), "SQLException:  ${e.message}")
                } finally {
                    db.endTransaction()
                    cursor?.closeIfOpen()
                    emitter.onComplete()
                }
            } ?: emitter.onComplete()
        }
    }

    /**
     * Emits at most one map, keyed by event id. Missing tables yield an empty map, whereas an
     * unavailable database yields completion with no map at all.
     */
    override fun getObjectIdentifiers(ids: List<String>): Observable<Map<String, ObjectIdentifier>> {
        return Observable.create { emitter ->
            scheduleDatabase?.takeIf{ it.isOpen }?.also { db ->
                // check if the session types table exists
                val tablesExist = db.query(buildTableExistenceQuery()).use { cursor ->
                    cursor.count == tableNames.size
                }
                if (!tablesExist) {
                    emitter.onNext(emptyMap())
                    emitter.onComplete()
                    return@create
                }

                db.beginTransaction()
                var cursor: Cursor? = null

                try {
                    val sessionCursor = db.query(buildSessionTypesQuery(ids))
                    cursor = sessionCursor
                    val sessions = mutableMapOf<String, ObjectIdentifier>()
                    while (sessionCursor.moveToNext()) {
                        val id = sessionCursor.getString(0)
                        // Known type names map to their canonical session types, and any other
                        // name falls back to the generic session type; a duplicate event id keeps
                        // the type from its last row.
                        val objectType = when (sessionCursor.getString(1)) {
                            "Private Session" -> CanonicalTypes.privateSessionType
                            "Invite Session" -> CanonicalTypes.inviteSessionType

                            else -> CanonicalTypes.sessionType
                        }
                        sessions[id] = ObjectIdentifier(objectType, id)
                    }
                    // If the cursor loop throws an SQLiteException, this line is skipped and the
                    // stream completes without a map.
                    emitter.onNext(sessions)

                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.verbose(db.toString(), "SQLException:  ${e.message}")
                } finally {
                    db.endTransaction()
                    cursor?.closeIfOpen()
                    emitter.onComplete()
                }
            } ?: emitter.onComplete()
        }
    }

    /**
     * Collects the whole upstream into a list before anything is written, then flattens the saved
     * list back into single items.
     */
    override fun saveRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>,
        recommendations: Observable<Recommendation>,
    ): Observable<Recommendation> {
        return recommendations.toList().toObservable().flatMap {
            replaceRecommendations(source, objectTypes, it)
        }.flatMap {
            Observable.fromIterable(it)
        }
    }

    /**
     * Deletes with the same filter used by getRecommendations, and completes even when no open
     * database is cached.
     */
    fun clearRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>,
    ): Completable {
        return Completable.create { emitter ->
            userDatabase?.takeIf { it.isOpen}?.also { db ->
                val (whereClause, selectionArgs) = buildWhereClause(source, objectTypes) ?: Pair(null, null)
                db.delete("recommendations", whereClause, selectionArgs)
            }
            emitter.onComplete()
        }
    }

    fun replaceRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>,
        recommendations: List<Recommendation>,
    ): Observable<List<Recommendation>> {
        // Runs only on subscription, which happens after the delete completes. Every replace
        // happens in one transaction, so an SQLiteException rolls back all the rows and the list
        // is not emitted.
        val saveRecommendations = Observable.create<List<Recommendation>> { emitter ->
            userDatabase?.takeIf { it.isOpen }?.also { db ->
                db.beginTransaction()
                try {
                    recommendations.map { it.toContentValues(source) }.forEach { contentValues ->
                        db.replace(
                            "recommendations",
                            null,
                            contentValues,
                        )
                    }

                    emitter.onNext(recommendations)

                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Log.verbose(db.toString(), "SQLException:  ${e.message}")
                } finally {
                    db.endTransaction()
                }
                emitter.onComplete()
            } ?: emitter.onComplete()
        }
        // The delete runs outside the save transaction, so a rolled-back save leaves the matching
        // rows already deleted.
        return clearRecommendations(source, objectTypes).andThen(saveRecommendations)
    }
}
