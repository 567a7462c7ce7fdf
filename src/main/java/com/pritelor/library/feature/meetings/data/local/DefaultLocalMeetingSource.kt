/*
 * Stores meetings and their key/value extensions in two SQLCipher tables and reads them back. Each
 * public method gets the database from databaseProvider when it runs and returns nothing when the
 * provider yields null. syncMeetings writes each meeting through saveMeeting, which returns the
 * row serial, and then removes meeting rows whose serial was not returned. saveMeeting replaces
 * each saved meeting's extension rows in full. getMeetings maps rows of the AllMeetings projection
 * through readMeeting, and getMeetingDataExtensions joins both tables on the serial and selects
 * rows by original id; SQL errors in these methods are logged at verbose level rather than thrown.
 */
package com.pritelor.library.feature.meetings.data.local

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.util.query
import com.pritelor.library.feature.meetings.api.LocalMeetingSource
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingDataExtension
import com.pritelor.library.feature.meetings.data.local.MeetingTable.Meta
import com.pritelor.library.feature.meetings.domain.meetingType
import com.pritelor.library.feature.schedule.util.getDate
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import java.util.Date
import kotlin.sequences.sequence
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabase.CONFLICT_REPLACE
import net.sqlcipher.database.SQLiteException

/**
 * The provider is called again by each operation, so it can return null while no database is
 * available; subclasses may also override the protected query builders and row mappers.
 */
public open class DefaultLocalMeetingSource(
    protected open val databaseProvider: () -> SQLiteDatabase?
) : LocalMeetingSource {

    /**
     * The try/catch sits inside the sequence builder, so a failure partway through ends the read
     * but keeps what was already yielded. For example, an error on the fourth row returns the
     * meetings read from the first three rows.
     */
    override suspend fun getMeetings(): List<Meeting> = sequence {
        val db = databaseProvider() ?: return@sequence
        val query = buildAllMeetingsQuery()

        try {
            db.query(query).use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows whose start or end date cannot be read are skipped instead of failing
                    // the whole read.
                    readMeeting(cursor)?.let { yield(it) }
                }
            }
        } catch (e: SQLException) {
            Log.verbose(TAG, "Error when reading meetings from user db: ${e.message}")
        }
    }.toList()

    override suspend fun getMeetingDataExtensions(
        objectIdentifiers: List<ObjectIdentifier>
    ): List<MeetingDataExtension> {
        var result = emptyList<MeetingDataExtension>()
        // Identifiers of other object types are dropped; if none remain, the database is never
        // requested and an empty list comes back.
        val filteredMeetings = objectIdentifiers
            .filter { it.objectType == meetingType }

        if (filteredMeetings.isEmpty()) return result

        val db = databaseProvider() ?: return result

        db.beginTransaction()
        try {
            // Column 0 of the projection is the extra table's serial and is not read. Columns 1 to
            // 5 follow PROJECTION order, and the meeting's original id is appended after them at
            // index PROJECTION.size, which is 6.
            result = db.query(buildMeetingDataExtensionsQuery(filteredMeetings)).use { cursor ->
                val meetingDataExtensions = mutableListOf<MeetingDataExtension>()
                while (cursor.moveToNext()) {
                    val key = cursor.getString(1)
                    val value = cursor.getString(2)
                    val title = cursor.getString(3)
                    val subtitle = cursor.getString(4)
                    val pictureUrl = cursor.getString(5)
                    val meetingId = cursor.getString(MeetingExtraTable.PROJECTION.size)

                    meetingDataExtensions.add(
                        MeetingDataExtension(
                            meetingId = meetingId,
                            key = key,
                            value = value,
                            title = title,
                            subtitle = subtitle,
                            pictureUrl = pictureUrl
                        )
                    )
                }

                meetingDataExtensions
            }
        } catch (e: SQLiteException) {
            // After a query error the result stays the empty list assigned above.
            Log.verbose(db.toString(), "SQLException:  ${e.message}")
        } finally {
            db.endTransaction()
        }

        return result
    }

    /**
     * Makes the table mirror the given list inside one transaction. Each meeting is saved, and
     * then every meeting row whose serial this batch did not produce is deleted. For example, with
     * stored serials 1, 2 and 3 and a batch that saves to 1 and 3, row 2 is removed.
     */
    override suspend fun syncMeetings(meetings: List<Meeting>) {
        val db = databaseProvider() ?: return

        db.beginTransaction()
        try {
            meetings
                .map { meeting -> saveMeeting(db, meeting) }
                .also { serials ->
                    db.delete(
                        MeetingTable.MEETING_TABLE,
                        "${Meta.SERIAL} NOT IN (${serials.joinToString(",")})",
                        null
                    )
                }

            // Reached only after both the saves and the delete succeed, so a SQLiteException in
            // either one rolls back the whole sync when endTransaction runs.
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            Log.verbose(db.toString(), "SQLException:  ${e.message}")
        } finally {
            db.endTransaction()
        }
    }

    protected open fun buildAllMeetingsQuery(): SqlQuery =
        SqlQuery.Builder()
            .setTable(MeetingTable.MEETING_TABLE)
            .setColumns(MeetingTable.AllMeetings.PROJECTION)
            .build()

    /**
     * Non-meeting identifiers are filtered again here, so the method works without the caller's
     * filtering. Each id goes into the IN list as a quoted literal; for example, O'Neil becomes
     * 'O''Neil'.
     */
    protected open fun buildMeetingDataExtensionsQuery(ids: List<ObjectIdentifier>): SqlQuery {
        // Quotes inside an id are doubled so the id stays a single SQL string literal
        val meetingIds = ids
            .filter { it.objectType == meetingType }
            .joinToString { "'${it.id.toString().replace("'", "''")}'" }

        // Joins each meeting to its extension rows where the meeting's _id equals the extra row's
        // serial, and selects the six extra columns plus the meeting's original_id.
        return SqlQuery.Builder()
            .setTable("${MeetingTable.MEETING_TABLE} " +
                    "INNER JOIN ${MeetingExtraTable.MEETING_EXTRA_TABLE} " +
                    "ON ${Meta.SERIAL} " +
                    "= ${MeetingExtraTable.Meta.SERIAL}"
            )
            .setColumns(
                MeetingExtraTable.PROJECTION +
                    "${MeetingTable.MEETING_TABLE}.${Meta.ORIGINAL_ID}"
            )
            .appendWhere("${MeetingTable.MEETING_TABLE}." +
                    "${Meta.ORIGINAL_ID} in ($meetingIds)")
            .build()
    }

    /**
     * Maps one row of the AllMeetings projection and returns null when getDate yields null for
     * either date. Color, logo and description are not in the projection, so they are not set
     * here.
     */
    protected open fun readMeeting(cursor: Cursor): Meeting? {
        val startDate = cursor.getDate(MeetingTable.AllMeetings.Index.START)
        val endDate = cursor.getDate(MeetingTable.AllMeetings.Index.END)
        if (startDate != null && endDate != null) {
            return Meeting(
                name = cursor.getString(MeetingTable.AllMeetings.Index.NAME),
                startTime = startDate,
                endTime = endDate,
                externalId = cursor.getString(MeetingTable.AllMeetings.Index.ORIGINAL_ID),
                location = cursor.getString(MeetingTable.AllMeetings.Index.LOCATION),
            )
        } else {
            return null
        }
    }

    /**
     * Inserts the meeting, or updates it by external id, then replaces its extension rows. Returns
     * the row serial, or -1 when neither path produced one.
     */
    protected open fun saveMeeting(db: SQLiteDatabase, meeting: Meeting): Long {
        // Both times are converted to an Instant and stored as UTC date-time strings.
        val startDate =
            DateUtil.formatUtcDateTime(Date.from(meeting.startTime.toInstant()))
        val endDate = DateUtil.formatUtcDateTime(Date.from(meeting.endTime.toInstant()))

        val contentValues = ContentValues().apply {
            put(Meta.ORIGINAL_ID, meeting.externalId)
            put(MeetingTable.Fields.START, startDate)
            put(MeetingTable.Fields.END, endDate)
            put(MeetingTable.Fields.NAME, meeting.name)
            put(MeetingTable.Fields.LOCATION, meeting.location)
            put(MeetingTable.Fields.COLOR, meeting.color)
            put(MeetingTable.Fields.TOP_RIGHT_IMAGE, meeting.logoUrl)
            put(MeetingTable.Fields.DESCRIPTION, meeting.description)
        }

        val serial = try {
            // On success this returns the new row id. Any SQLException it throws leads to the
            // update path below.
            db.insertOrThrow(MeetingTable.MEETING_TABLE, null, contentValues)
        } catch (e: SQLException) {
            // The meeting already exists: update it and look up its serial
            try {
                db.updateWithOnConflict(
                    MeetingTable.MEETING_TABLE, contentValues, Meta.WHERE_UPDATE_ORIGINAL_ID,
                    arrayOf(meeting.externalId), CONFLICT_REPLACE
                )

                // The update call does not give back the serial, so it is read back by original
                // id. No matching row, or a second SQL error, yields -1.
                db.query(
                    MeetingTable.MEETING_TABLE,
                    arrayOf(Meta.SERIAL),
                    Meta.WHERE_UPDATE_ORIGINAL_ID,
                    arrayOf(meeting.externalId),
                    null,
                    null,
                    null
                ).use { savedCursor ->
                    if (savedCursor.moveToFirst()) savedCursor.getLong(0) else -1L
                }
            } catch (e2: SQLException) {
                -1L
            }
        }

        // With -1, no extension rows are touched, so a meeting that failed to save keeps whatever
        // extras it had.
        if (serial != -1L) {
            // Deleting every extra row for this serial before inserting makes the stored set match
            // the meeting's current list; a null list simply clears them.
            db.delete(
                MeetingExtraTable.MEETING_EXTRA_TABLE,
                "${MeetingExtraTable.Meta.SERIAL}=?",
                arrayOf("$serial")
            )

            meeting
                .dataExtensions
                .orEmpty()
                .forEach { meetingDataExtension ->
                    db.insertWithOnConflict(
                        MeetingExtraTable.MEETING_EXTRA_TABLE,
                        null,
                        ContentValues().apply {
                            put(MeetingExtraTable.Meta.SERIAL, serial)
                            put(MeetingExtraTable.Fields.KEY, meetingDataExtension.key)
                            put(MeetingExtraTable.Fields.VALUE, meetingDataExtension.value)
                            put(MeetingExtraTable.Fields.TITLE, meetingDataExtension.title)
                            put(MeetingExtraTable.Fields.SUBTITLE, meetingDataExtension.subtitle)
                            put(MeetingExtraTable.Fields.PICTURE_URL, meetingDataExtension.pictureUrl)
                        },
                        CONFLICT_REPLACE
                    )
                }
        }

        return serial
    }

    private companion object {

        const val TAG = "DefaultLocalMeetingSource"
    }
}
