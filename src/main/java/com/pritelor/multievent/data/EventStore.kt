/*
 * Maps event DTOs to rows of the events table and back, grouped by app code. Every call runs its
 * SQL on the IO dispatcher. After each write a counter in the companion object is bumped, and
 * getEvents maps each counter value to a new query. toContentValues and fromCursor must stay
 * symmetric: dates are stored as ISO zoned text, the access date as epoch milliseconds, flags as 1
 * or 0, and private codes as JSON array text.
 */
package com.pritelor.multievent.data

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_ACCESS_DATE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_ACTIVE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_APP_CODE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_AUTH_TOKEN
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_AUTH_URL
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_BACKGROUND_IMAGE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_CITY
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_COUNTRY
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_DESCRIPTION
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_END_DATE_TIME
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_EXTRA
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_FEATURED
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_ID
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_IMAGE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_LATITUDE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_LOGIN_REQUIRED
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_LONGITUDE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_MAGIC_LINK_ENABLED
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_MIN_APP_VERSION
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_ORIGINAL_CODE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_ORIGINAL_ID
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_PASSWORD_RESET_PAGE_URL
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_PRIVATE_CODE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_PRIVATE_CODES
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_REGISTRATION_LINK
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_START_DATE_TIME
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_THUMB_IMAGE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_TIME_ZONE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_TITLE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_VENUE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.COLUMN_WEBSITE
import com.pritelor.multievent.data.AppDatabaseEventsTable.Companion.TABLE_NAME
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONArray
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date

/**
 * Reads and writes the cluster's events in the app database. DefaultEventRepository uses it as the
 * source of truth of its store: getEvents re-emits after every write through any EventStore, and
 * a refresh keeps the access dates that were recorded locally.
 */
class EventStore(private val database: SQLiteDatabase) {

    /**
     * The companion is shared by all EventStore instances, even ones wrapping different database
     * objects, so a write through one makes the readers of all of them query again.
     */
    companion object {
        /**
         * Bumped after each write, so every open reader queries the table again.
         */
        private val changes = MutableStateFlow(0L)

        /**
         * ISO_ZONED_DATE_TIME writes the offset and the bracketed region id, so
         * ZonedDateTime.parse returns the same zone rather than a bare offset.
         */
        private val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ISO_ZONED_DATE_TIME
    }

    /**
     * The lock makes the read and the increment one step, so two writers at once still produce two
     * distinct values instead of both setting the same one.
     */
    private fun notifyChanged() {
        synchronized(changes) {
            // A StateFlow only emits on a new value; a slow collector may skip values in between,
            // but it always sees the latest one and so queries after the last write.
            changes.value = changes.value + 1
        }
    }

    /**
     * The events stored for the app code, in the order they were saved; emits again after each
     * write. Null while none are stored, so the store asks the fetcher instead of serving an empty
     * cache.
     */
    fun getEvents(appCode: String): Flow<List<EventDTO>?> {
        // A StateFlow gives its current value at once, so a new collector queries right away;
        // flowOn moves both the map and the query onto IO.
        return changes
            .map { queryEvents(appCode).takeIf { it.isNotEmpty() } }
            .flowOn(Dispatchers.IO)
    }

    /**
     * Replaces the events of the app code with the given list. An event that was stored before
     * keeps its access date when the new one has none.
     */
    suspend fun saveEvents(appCode: String, events: List<EventDTO>) {
        withContext(Dispatchers.IO) {
            // Access dates are read from the rows that the delete below removes, keyed by id
            // alone, which is unique within one app code.
            val accessDates = HashMap<String, Date>()
            for (event in queryEvents(appCode)) {
                event.accessDate?.let { accessDates[event.id] = it }
            }

            // The delete and the inserts commit together; if any step throws, endTransaction runs
            // without setTransactionSuccessful and the old rows stay.
            database.beginTransaction()
            try {
                // Deleting first drops events missing from the new list, and inserting in list
                // order gives rowids in that order, which query sorts by.
                database.delete(TABLE_NAME, "$COLUMN_APP_CODE = ?", arrayOf(appCode))
                for (event in events) {
                    // For example, a stored event with an access date that arrives again without
                    // one is inserted with the stored date; an incoming access date wins over the
                    // stored one.
                    val stored = if (event.accessDate == null && accessDates.containsKey(event.id)) {
                        event.copy(accessDate = accessDates[event.id])
                    } else {
                        event
                    }
                    // With CONFLICT_REPLACE, an id repeated in the list keeps only its last copy,
                    // at the later rowid position.
                    database.insertWithOnConflict(TABLE_NAME, null, toContentValues(appCode, stored), SQLiteDatabase.CONFLICT_REPLACE)
                }
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
        // The notification comes after the transaction has committed; if the save throws, the
        // exception propagates and readers are not bumped.
        notifyChanged()
    }

    /**
     * Removes every stored event.
     */
    suspend fun deleteEvents() {
        // A null where clause removes the rows of every app code, not just one.
        withContext(Dispatchers.IO) {
            database.delete(TABLE_NAME, null, null)
        }
        notifyChanged()
    }

    /**
     * Updates the stored rows of this event (for every app code that holds it).
     *
     * @return true when at least one row was updated
     */
    suspend fun saveEvent(event: EventDTO): Boolean {
        val updated = withContext(Dispatchers.IO) {
            // A null app code leaves app_code out of the values, so the update keeps each row's
            // app code; every other column is overwritten, and a null field writes NULL (a null
            // access date clears the stored one).
            val values = toContentValues(null, event)
            database.update(TABLE_NAME, values, "$COLUMN_ID = ?", arrayOf(event.id))
        }
        // Zero rows means the event is not stored: nothing is inserted and readers are not bumped.
        if (updated > 0) {
            notifyChanged()
        }
        return updated > 0
    }

    /**
     * The event with the given id among the events of the app code, or null.
     */
    suspend fun getEvent(appCode: String, eventId: String): EventDTO? {
        return withContext(Dispatchers.IO) {
            // The primary key allows at most one row for an app code and id, so firstOrNull is
            // either that row or null.
            query("$COLUMN_APP_CODE = ? AND $COLUMN_ID = ?", arrayOf(appCode, eventId)).firstOrNull()
        }
    }

    private fun queryEvents(appCode: String): List<EventDTO> =
        query("$COLUMN_APP_CODE = ?", arrayOf(appCode))

    private fun query(selection: String, args: Array<String>): List<EventDTO> {
        val events = ArrayList<EventDTO>()
        // A null column list selects every column; ordering by rowid returns rows in the order
        // saveEvents inserted them.
        val cursor = database.query(TABLE_NAME, null, selection, args, null, null, "rowid")
        // The cursor is closed even when fromCursor throws, for example on date text that does not
        // parse.
        try {
            while (cursor.moveToNext()) {
                events.add(fromCursor(cursor))
            }
        } finally {
            cursor.close()
        }
        return events
    }

    private fun toContentValues(appCode: String?, event: EventDTO): ContentValues {
        val values = ContentValues()
        appCode?.let { values.put(COLUMN_APP_CODE, it) }
        values.put(COLUMN_ID, event.id)
        values.put(COLUMN_TITLE, event.title)
        values.put(COLUMN_START_DATE_TIME, dateTimeFormatter.format(event.startDateTime))
        values.put(COLUMN_END_DATE_TIME, dateTimeFormatter.format(event.endDateTime))
        values.put(COLUMN_TIME_ZONE, event.timeZone.id)
        values.put(COLUMN_CITY, event.city)
        values.put(COLUMN_COUNTRY, event.country)
        values.put(COLUMN_LATITUDE, event.latitude)
        values.put(COLUMN_LONGITUDE, event.longitude)
        values.put(COLUMN_IMAGE, event.image)
        values.put(COLUMN_THUMB_IMAGE, event.thumbImage)
        values.put(COLUMN_BACKGROUND_IMAGE, event.backgroundImage)
        values.put(COLUMN_DESCRIPTION, event.description)
        values.put(COLUMN_WEBSITE, event.website)
        values.put(COLUMN_VENUE, event.venue)
        values.put(COLUMN_ACTIVE, if (event.isActive) 1 else 0)
        values.put(COLUMN_ORIGINAL_ID, event.originalId)
        values.put(COLUMN_ORIGINAL_CODE, event.originalCode)
        values.put(COLUMN_REGISTRATION_LINK, event.registrationLink)
        values.put(COLUMN_PASSWORD_RESET_PAGE_URL, event.passwordResetPageUrl)
        values.put(COLUMN_AUTH_URL, event.authUrl)
        values.put(COLUMN_AUTH_TOKEN, event.authToken)
        values.put(COLUMN_LOGIN_REQUIRED, if (event.isLoginRequired) 1 else 0)
        values.put(COLUMN_EXTRA, event.extra)
        values.put(COLUMN_MAGIC_LINK_ENABLED, if (event.isMagicLinkEnabled) 1 else 0)
        values.put(COLUMN_ACCESS_DATE, event.accessDate?.time)
        values.put(COLUMN_FEATURED, if (event.isFeatured) 1 else 0)
        values.put(COLUMN_PRIVATE_CODE, event.privateCode)
        // An empty set is stored as [] and the order follows the set's iteration; fromCursor reads
        // the text back into a set.
        values.put(COLUMN_PRIVATE_CODES, JSONArray(event.privateCodes.toList()).toString())
        values.put(COLUMN_MIN_APP_VERSION, event.minimumAppVersion)
        return values
    }

    /**
     * The isNull checks keep SQL NULL as null, since getLong and getDouble would give 0 for it;
     * getColumnIndexOrThrow throws when the column is missing.
     */
    private fun Cursor.string(column: String): String? {
        val index = getColumnIndexOrThrow(column)
        return if (isNull(index)) null else getString(index)
    }

    private fun Cursor.double(column: String): Double? {
        val index = getColumnIndexOrThrow(column)
        return if (isNull(index)) null else getDouble(index)
    }

    private fun Cursor.long(column: String): Long? {
        val index = getColumnIndexOrThrow(column)
        return if (isNull(index)) null else getLong(index)
    }

    /**
     * NULL and 0 read as false, and any other value reads as true.
     */
    private fun Cursor.flag(column: String): Boolean = (long(column) ?: 0L) != 0L

    private fun fromCursor(cursor: Cursor): EventDTO {
        val privateCodes = HashSet<String>()
        // NULL or empty text gives an empty set, and repeated codes collapse; malformed JSON
        // throws JSONException from the JSONArray constructor.
        cursor.string(COLUMN_PRIVATE_CODES)?.takeIf { it.isNotEmpty() }?.let { json ->
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                privateCodes.add(array.getString(i))
            }
        }
        // The non-null assertions cover id, start, end and time zone, which the schema declares
        // NOT NULL.
        return EventDTO(
            id = cursor.string(COLUMN_ID)!!,
            title = cursor.string(COLUMN_TITLE),
            startDateTime = ZonedDateTime.parse(cursor.string(COLUMN_START_DATE_TIME)!!, dateTimeFormatter),
            endDateTime = ZonedDateTime.parse(cursor.string(COLUMN_END_DATE_TIME)!!, dateTimeFormatter),
            timeZone = ZoneId.of(cursor.string(COLUMN_TIME_ZONE)!!),
            city = cursor.string(COLUMN_CITY),
            country = cursor.string(COLUMN_COUNTRY),
            latitude = cursor.double(COLUMN_LATITUDE),
            longitude = cursor.double(COLUMN_LONGITUDE),
            image = cursor.string(COLUMN_IMAGE),
            thumbImage = cursor.string(COLUMN_THUMB_IMAGE),
            backgroundImage = cursor.string(COLUMN_BACKGROUND_IMAGE),
            description = cursor.string(COLUMN_DESCRIPTION),
            website = cursor.string(COLUMN_WEBSITE),
            venue = cursor.string(COLUMN_VENUE),
            isActive = cursor.flag(COLUMN_ACTIVE),
            originalId = cursor.string(COLUMN_ORIGINAL_ID),
            originalCode = cursor.string(COLUMN_ORIGINAL_CODE),
            registrationLink = cursor.string(COLUMN_REGISTRATION_LINK),
            passwordResetPageUrl = cursor.string(COLUMN_PASSWORD_RESET_PAGE_URL),
            authUrl = cursor.string(COLUMN_AUTH_URL),
            authToken = cursor.string(COLUMN_AUTH_TOKEN),
            isLoginRequired = cursor.flag(COLUMN_LOGIN_REQUIRED),
            extra = cursor.string(COLUMN_EXTRA),
            isMagicLinkEnabled = cursor.flag(COLUMN_MAGIC_LINK_ENABLED),
            accessDate = cursor.long(COLUMN_ACCESS_DATE)?.let { Date(it) },
            isFeatured = cursor.flag(COLUMN_FEATURED),
            privateCode = cursor.string(COLUMN_PRIVATE_CODE),
            privateCodes = privateCodes,
            minimumAppVersion = cursor.string(COLUMN_MIN_APP_VERSION),
        )
    }
}
