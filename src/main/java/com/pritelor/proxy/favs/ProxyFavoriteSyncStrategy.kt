/*
 * Sends unsynchronised local favorites to the server and applies the server's reply back into the
 * local user database. buildPayload reads one cursor per list name from
 * favoriteSyncApi.syncListNames, writes each row under its list-name key, and records each row's
 * local id in the map it is given. applyResponse takes that map. It runs on the coroutine scope
 * and writes the returned favorites of each accepted type inside a database transaction. It posts
 * a FavoriteChange on the main thread after each type, and finally marks the recorded ids as
 * synchronised whether or not the response could be read.
 */
package com.pritelor.proxy.favs

import android.database.Cursor
import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.AttendeeFavorites
import com.selbero.azimov.model.userData.EventFavorites
import com.selbero.azimov.model.userData.IndexFavorites
import com.selbero.azimov.model.userData.SyncFavorite
import com.selbero.azimov.model.userData.UserDataBase
import com.selbero.azimov.model.userData.VenueFavorites
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.util.DatabaseUtil
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class ProxyFavoriteSyncStrategy(private val favoriteSyncApi: FavoriteSyncApi, private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job()) ) : FavoriteSyncApi.SyncStrategy {

    /**
     * Only schedule_list, index_list, venue_list and attendee_list are handled by the when blocks
     * below, and any other name is skipped.
     */
    val favoriteTypes: Array<String> = favoriteSyncApi.syncListNames

    private fun postFavoriteChanges(list: List<FavoriteChange.FavoriteInfo>) {
        BusProvider.post(FavoriteChange(list, this))
    }

    /**
     * Returns an object keyed by list name, each value an array of object_id, timestamp and value
     * entries. A type with no cursor or an empty cursor gets no key. The map argument is filled as
     * a side effect.
     */
    override fun buildPayload(unsynchronized: MutableMap<String, MutableList<Int>>): JSONObject {
        val favorites = JSONObject()
        for (type in favoriteTypes) {
            val unSynchronisedFavorites: Cursor? = when (type) {
                "schedule_list" -> EventFavorites.getUnsynchronisedFavorites()
                "index_list" -> IndexFavorites.getUnsynchronisedCursor()
                "venue_list" -> VenueFavorites.getUnsynchronisedCursor()
                "attendee_list" -> AttendeeFavorites.getUnsynchronisedFavorites()
                else -> null
            }

            // addUnsyncedFavorites closes the cursor, so it must not be read again after this
            // call.
            if (unSynchronisedFavorites != null) {
                addUnsyncedFavorites(
                    type,
                    favorites,
                    unSynchronisedFavorites,
                    unsynchronized
                )
            }
        }
        return favorites
    }

    /**
     * Returns at once because the work runs on coroutineScope, which defaults to the IO
     * dispatcher, so callers cannot tell when the writes and markSynchronised calls have finished.
     */
    override fun applyResponse(jsonObject: JSONObject, unsynchronized: Map<String, List<Int>>) {
        coroutineScope.launch {
            try {
                // When the API does not accept responses the cache is empty, so nothing is
                // written, but the finally block still marks the sent ids as synchronised.
                val favoriteTypesCache = if (favoriteSyncApi.acceptsResponses()) favoriteTypes.toMutableList() else mutableListOf<String>()

                // Types listed in the proxy config are not applied from the response
                val favoriteTypesToSync = ProxyConfig().favoriteTypesToSync
                // Each config entry is a short code mapped to a list name. For example, with
                // entries "e" and "v" the schedule and venue lists are removed from the cache, and
                // only index and attendee entries from the response are applied. Unknown codes are
                // logged and ignored.
                for (i in 0 until favoriteTypesToSync.length()) {
                    val favoriteTypeToSync: String? = when (favoriteTypesToSync.get(i)) {
                        "e" -> "schedule_list"
                        "et" -> "index_list"
                        "a" -> "attendee_list"
                        "v" -> "venue_list"
                        else -> {
                            Log.verbose("ProxyFavoriteSyncStrategy","Cannot process type ${favoriteTypesToSync.get(i)}.")
                            null
                        }
                    }

                    if (favoriteTypeToSync != null && favoriteTypesCache.contains(favoriteTypeToSync)) {
                        favoriteTypesCache.remove(favoriteTypeToSync)
                    }
                }

                for (type in favoriteTypesCache) {
                    // The lookup gives the same result on every pass, so a response without a
                    // favorites object skips every type.
                    val favorites = jsonObject.optJSONObject("favorites") ?: continue

                    val favsList = favorites.optJSONArray(type)
                    // An absent or empty array opens no transaction and posts no FavoriteChange.
                    if (favsList != null && favsList.length() > 0) {

                        val list: MutableList<FavoriteChange.FavoriteInfo> = ArrayList()
                        val writableDatabase = UserDataBase.getUserDatabase()

                        try {
                            // All entries of one type are written in one transaction. It is
                            // committed only if the loop finishes, and endTransaction in finally
                            // rolls it back otherwise.
                            writableDatabase.beginTransaction()
                            for (i in 0 until favsList.length()) {
                                // A non-object entry throws out of this loop: the transaction is
                                // rolled back, and the outer catch stops processing of all
                                // remaining types.
                                val syncFav: JSONObject = favsList.getJSONObject(i)
                                val objectId: Long
                                val value: Int
                                var timestamp: String
                                // An item missing object_id, value or timestamp, or holding a
                                // wrongly typed value, is logged with the whole response and
                                // skipped. The other items are still saved.
                                try {
                                    objectId = syncFav.getLong("object_id")
                                    value = syncFav.getInt("value")
                                    timestamp = syncFav.getString("timestamp")
                                } catch (e: JSONException) {
                                    Log.verbose(
                                        "ProxyFavoriteSyncStrategy",
                                        "processSyncResponse: Invalid json in favorites array item: $i: $jsonObject"
                                    )
                                    continue
                                }
                                // The timestamp may be in the UTC date-time format or in ISO 8601,
                                // and is normalised to the UTC date-time string. If neither parse
                                // succeeds, date stays null and the raw string is stored as
                                // received.
                                var date: Date? = DateUtil.parseUtcDateTime(timestamp)
                                if (date == null) {
                                    date = DateUtil.parseIso8601(timestamp)
                                }
                                if (date != null) timestamp = DateUtil.formatUtcDateTime(date)

                                val `object`: DataObject?

                                when (type) {
                                    "schedule_list" -> {
                                        val event = Event(objectId)
                                        `object` = event
                                        // Event favorites go through the favorite manager with the
                                        // parsed Date, while the other types store the normalised
                                        // timestamp string.
                                        val favorite = SyncFavorite(date, `object`, value)
                                        favoriteSyncApi.favoriteManager.saveFavorite(favorite, 1, null)
                                    }
                                    "index_list" -> {
                                        val index = Index(objectId)
                                        `object` = index
                                        IndexFavorites.saveFavorite(`object`, 1, value, timestamp)
                                    }
                                    "venue_list" -> {
                                        val venue = Venue(objectId)
                                        `object` = venue
                                        VenueFavorites.saveFavorite(`object`, 1, null, value, timestamp)
                                    }
                                    "attendee_list" -> {
                                        val attendee = Attendee(objectId)
                                        `object` = attendee
                                        AttendeeFavorites.storeFavorite(
                                            `object`.serialId, 1, value, timestamp, 1
                                        )
                                    }
                                    else -> `object` = null
                                }

                                // An entry is added for every parsed item, with a null object when
                                // the type matched no branch.
                                list.add(FavoriteChange.FavoriteInfo(`object`))
                            }

                            writableDatabase.setTransactionSuccessful()
                        } finally {
                            writableDatabase.endTransaction()
                        }
                        // Listeners are notified on the main thread after the commit, once per
                        // type that had items.
                        withContext(Dispatchers.Main) {
                            postFavoriteChanges(list)
                        }
                    }
                }
            } catch (e: JSONException) {
                Log.verbose("ProxyFavoriteSyncStrategy","Error when reading the favorites sync response: ${e.message}")
            } finally {
                // Runs even when reading the response failed or nothing was applied, so every id
                // recorded by buildPayload is marked synchronised whatever the outcome.
                for (type in favoriteTypes) {
                    val favIds: List<Int>? = unsynchronized[type]
                    if (favIds == null || favIds.isEmpty()) {
                        continue
                    }
                    when (type) {
                        "schedule_list" -> EventFavorites.markSynchronised(favIds)
                        "index_list" -> IndexFavorites.markSynchronised(favIds)
                        "venue_list" -> VenueFavorites.markSynchronised(favIds)
                        "attendee_list" -> AttendeeFavorites.markSynchronised(favIds)
                    }
                }
            }
        }

    }

    /**
     * Drains one cursor into a JSON array under the type key and appends each row's local id to
     * the map. The cursor is closed in finally, whether it was empty, read fully or stopped by a
     * JSON error.
     */
    protected fun addUnsyncedFavorites(
        type: String,
        favorites: JSONObject,
        unSynchronisedFavorites: Cursor,
        unSynchronisedFavoritesIds: MutableMap<String, MutableList<Int>>
    ) {
        try {
            // An empty cursor adds neither a key nor a map entry.
            if (unSynchronisedFavorites.count != 0) {
                val array = JSONArray()
                while (unSynchronisedFavorites.moveToNext()) {
                    // Columns are read by position in this order: local favorite id, object id,
                    // stored timestamp, value.
                    val favId = unSynchronisedFavorites.getInt(0)
                    val objectId = unSynchronisedFavorites.getInt(1).toLong()
                    val rawTimestamp = unSynchronisedFavorites.getString(2)
                    val value = unSynchronisedFavorites.getInt(3)

                    // The id list for a type is created on first use. Later rows, and any ids
                    // already in the map, share that list.
                    if (unSynchronisedFavoritesIds[type] == null) {
                        unSynchronisedFavoritesIds[type] = mutableListOf()
                    }
                    unSynchronisedFavoritesIds[type]?.add(favId)

                    val favoriteJson = JSONObject()
                    favoriteJson.put("object_id", objectId)
                    // The stored UTC date-time string is parsed and re-encoded as ISO 8601 UTC for
                    // the server.
                    favoriteJson.put("timestamp", DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(rawTimestamp)))
                    favoriteJson.put("value", value)
                    array.put(favoriteJson)
                }
                favorites.put(type, array)
            }
        } catch (e: JSONException) {
            // Ids added to the map before this exception stay there, although the array for this
            // type is not put into the payload.
            Log.verbose("ProxyFavoriteSyncStrategy","Error when building the favorites JSON payload: ${e.message}")
        } finally {
            DatabaseUtil.closeQuietly(unSynchronisedFavorites)
        }
    }
}
