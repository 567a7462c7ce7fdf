package com.pritelor.proxy.favs

import android.database.Cursor
import android.text.TextUtils

import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.util.DatabaseUtil
import com.selbero.azimov.util.Log

import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

import org.json.JSONException

/**
 * Helper to assist classes with processing specific Fave Syncing.
 *
 * @param config an instance of the object containing specific constants for the Proxy
 */
class ProxyFavsHelper(private val config: ProxyConfig) {

    /**
     * A method for converting shortened favorite types to the extant FavoriteObjectType object
     *
     * @param shortType a String for a shortened object type
     *
     * @return the long-form FavoriteObjectType object
     */
    fun fromShortType(shortType: String): FavoriteSyncApi.FavoriteObjectType? = when(shortType) {
        "e" -> FavoriteSyncApi.FavoriteObjectType.event
        "et" -> FavoriteSyncApi.FavoriteObjectType.index
        "v" -> FavoriteSyncApi.FavoriteObjectType.venue
        "a" -> FavoriteSyncApi.FavoriteObjectType.attendee
        else -> null
    }

    /**
     * A utility method for retrieving a set of {@link FavoriteSyncApi.FavoriteObjectType}
     * based on the object types listed in the array.
     *
     * @return the list of desired favorite types
     */
    fun getFavTypes(): Set<FavoriteSyncApi.FavoriteObjectType> {
        // A set, so a type listed twice in the config appears once; the result is empty if no
        // entry maps to a type.
        val types = HashSet<FavoriteSyncApi.FavoriteObjectType>()
        val objectTypes = config.favoriteTypesToSync
        val len = objectTypes.length()
        for(i in 0 until len) {
            try {
                val typeStr = objectTypes.getString(i)
                // Codes without a mapping are logged and skipped rather than failing the whole
                // list.
                val favType = fromShortType(typeStr)
                if(favType == null) {
                    Log.verbose(
                        TAG,
                        "getFavTypes: unable to find favorite type for: $typeStr")
                } else {
                    types.add(favType)
                }
            } catch(e: JSONException) {
                // An entry that can't be read as a string is skipped, and later entries are still
                // processed.
                Log.verbose(TAG, "getFavTypes: ${e.message}")
            }
        }
        return types
    }

    /**
     * A utility method for returning a set of the serials of the sessions which require registration
     * among the current user's active favorites for the given event.
     *
     * @param userDb a SQLiteDatabase object with access to the user's custom tables
     * @param scheduleDb a SQLiteDatabase object with access to the synced data tables
     * @param eventCode a String representing the event's code
     *
     * @return a HashSet of serial numbers representing registered sessions
     */
    fun getRegisteredSessions(
        userDb: SQLiteDatabase,
        scheduleDb: SQLiteDatabase,
        eventCode: String
    ): Set<Long> {
        val result = HashSet<Long>()
        var eventFaveCursor: Cursor? = null
        var sessionCursor: Cursor? = null

        try {
            //Get an array of the serials of the current user's faves from the event
            eventFaveCursor = userDb.query(
                "EventFavorites",
                arrayOf("serial"),
                "pid = ? AND active <> 0",
                arrayOf(eventCode),
                null, null, null
            )

            val serialArray = ArrayList<Long>()
            // Rows are this event code's active favourites only, and each row holds the serial in
            // column 0.
            while(eventFaveCursor!!.moveToNext()) {
                serialArray.add(eventFaveCursor.getLong(0))
            }

            // With no active favourites the schedule database is never queried, and an empty set
            // is returned.
            if(serialArray.isNotEmpty()) {
                //Get the list of the serial numbers, and shave off the brackets.
                val serialsString = serialArray.toString()
                // ArrayList.toString gives "[12, 34]", so dropping the first and last characters
                // yields "12, 34" for the IN list.
                val trimmed = serialsString.substring(1, serialsString.length-1)

                //Get the serial numbers of the favorited sessions which require registration
                sessionCursor = scheduleDb.query(
                    "event",
                    arrayOf("serial"),
                    "registration_requirement <> 0 AND serial IN ($trimmed)",
                    null, null, null, null
                )

                //Add the session serials to the result set
                while (sessionCursor!!.moveToNext()) {
                    result.add(sessionCursor.getLong(0))
                }
            }
        } catch(e: SQLiteException) {
            // Query errors are logged, not rethrown, so the caller gets whatever serials were
            // collected before the failure.
            Log.verbose(
                TAG,
                "getRegisteredSessions: ${e.message}")
        } catch(e: IllegalStateException) {
            Log.verbose(
                TAG,
                "getRegisteredSessions: ${e.message}")
        } finally {
            // Either cursor may still be null here, when a query failed or no serials were found.
            DatabaseUtil.closeQuietly(eventFaveCursor)
            DatabaseUtil.closeQuietly(sessionCursor)
        }

        return result
    }

    /**
     * A method for converting long type FavoriteObjectType objects to short type
     *
     * @param favType an instance of the type being converted
     *
     * @return a String for the short type
     */
    fun toShortType(favType: FavoriteSyncApi.FavoriteObjectType): String? = when(favType) {
        // Must stay the inverse of fromShortType so a type round-trips, e.g. index and "et".
        FavoriteSyncApi.FavoriteObjectType.event -> "e"
        FavoriteSyncApi.FavoriteObjectType.index -> "et"
        FavoriteSyncApi.FavoriteObjectType.venue -> "v"
        FavoriteSyncApi.FavoriteObjectType.attendee -> "a"
        else -> null
    }

    /**
     * Deletes this type's rows with synchronised_ext = 1 and keeps the excluded serials. eventCode
     * only narrows the registered-session lookup, and the delete is not filtered by it.
     */
    fun clearFavorites(
        favType: FavoriteSyncApi.FavoriteObjectType,
        userDb: SQLiteDatabase,
        scheduleDb: SQLiteDatabase,
        eventCode: String,
        exclude: Set<Long>
    ) {
        // Creating the list of serials to exclude:
        // - manual exclusions,
        // - registered events, if syncing registrations
        val dontDeleteSerials = HashSet<Long>()
        if(exclude.isNotEmpty()) {
            dontDeleteSerials.addAll(exclude)
        }
        // Registered sessions are kept only for event favourites, and only when the proxy uses
        // registrations.
        if(favType == FavoriteSyncApi.FavoriteObjectType.event && config.isProxyUsingRegistrations) {
            dontDeleteSerials.addAll(getRegisteredSessions(userDb, scheduleDb, eventCode))
        }

        //Assemble the selection string
        val dontIncludeSerials = "serial NOT IN (${TextUtils.join(",", dontDeleteSerials)}) AND "
        val activeFaves = "synchronised_ext = 1"
        // The NOT IN clause is added only when there is something to keep, e.g. {5, 9} gives
        // "serial NOT IN (5,9) AND synchronised_ext = 1".
        val selection = if(dontDeleteSerials.isNotEmpty()) {
            dontIncludeSerials + activeFaves
        } else {
            activeFaves
        }

        val table = when(favType) {
            FavoriteSyncApi.FavoriteObjectType.event -> "EventFavorites"
            FavoriteSyncApi.FavoriteObjectType.index -> "IndexFavorites"
            FavoriteSyncApi.FavoriteObjectType.venue -> "VenueFavorites"
            FavoriteSyncApi.FavoriteObjectType.attendee -> "AttendeeFavorites"
            else -> {
                // Any other type stops here, before anything is deleted.
                Log.verbose(
                    TAG,
                    "Unable to determine type $favType during fave clearing. Aborting.")
                return
            }
        }

        // Delete failures are logged and swallowed, so callers can't tell a failed clear from an
        // empty one.
        try {
            userDb.delete(table, selection, null)
        } catch(e: SQLiteException) {
            Log.verbose(
                TAG,
                "processResponse: isActiveFavoritesOnly=true, error removing attendee " +
                        "favorite: ${e.message}")
        } catch(e: IllegalStateException) {
            Log.verbose(
                TAG,
                "processResponse: isActiveFavoritesOnly=true, error removing attendee " +
                        "favorite: ${e.message}")
        }
    }

    // Check if requested Proxy type requires a sync push to EB
    fun isSyncWithEventbase(): Boolean = config.isSyncPushFavoritesToEb()

    companion object {
        private const val TAG = "ProxyFavsHelper"
    }
}
