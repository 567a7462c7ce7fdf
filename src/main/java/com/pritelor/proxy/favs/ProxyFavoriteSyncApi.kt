/*
 * Synchronizes local favorites for events, indexes, venues and attendees with a proxy server, and
 * falls back to the base class sync when external sync is off. sendSyncRequest gathers unsynced
 * rows through getUnsyncedFavItems, sends them with the injected service inside coroutineScope,
 * and on success passes the reply to processSyncResponse. processSyncResponse writes the reply
 * into the user database in one transaction, optionally hands the written serials to
 * favsHelper.clearFavorites, and posts the changes. After that, control goes to a registration
 * sync, to the base sync, or straight to the listener.
 */
package com.pritelor.proxy.favs

import com.pritelor.config.CONFIG
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.database.DatabaseComponent
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpMessageHandler
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.MissingClusterGroupException
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.registrations.ProxyRegistrationApi
import com.pritelor.proxy.registrations.ProxyRegistrationSyncApi
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.IndexFavorites
import com.selbero.azimov.model.userData.SyncFavorite
import com.selbero.azimov.model.userData.UserDataBase
import com.selbero.azimov.model.userData.VenueFavorites
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.services.Sync
import com.selbero.azimov.services.SyncPackage
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.NetworkUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import java.util.Date
import java.util.HashSet

/**
 * A proxy implementation of [FavoriteSyncApi] allowing for the synchronization of
 * favorite data through the proxy server.
 */
open class ProxyFavoriteSyncApi(
    private val proxyFavoriteSyncService: FavoriteSyncService = ProxyFavoriteSyncService(),
    config: ProxyConfig = ProxyConfig(),
    protected val favsHelper: ProxyFavsHelper = ProxyFavsHelper(config),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + Job()),
    private val proxyHttpMessageHandler: ProxyHttpMessageHandler = ProxyHttpMessageHandler(),
    private val proxyHelper: ProxyHelper = ProxyHelper(),
) : FavoriteSyncApi() {
    /**
     * getSerialByOriginal, saveSyncFavorite and the other favoriteManager calls come from the
     * FavoriteSyncApi base class.
     */
    private val registrationSyncApi = ProxyRegistrationSyncApi()

    /**
     * Collects the user id and external token when needed and returns them.
     */
    val userId: String get() = Sync.getExternalUserId()
    /**
     * Like userId, this getter reads from Sync on every access and caches nothing, so each request
     * uses whatever external credentials Sync holds at that moment.
     */
    val userToken: String get() = Sync.getExternalToken()

    /**
     * Returns the items of list whose type, subtype and objectId triple matches no item in
     * excluded, and keeps their order. The check is a nested scan, so its cost is list size times
     * excluded size. Example: list [event/a/1, event/a/2] with excluded [event/a/2] gives
     * [event/a/1].
     */
    private fun excludeMatchingItems(
        list: List<ProxyFavsItem>,
        excluded: List<ProxyFavsItem>,
    ): List<ProxyFavsItem> {
        // With nothing to exclude, the same list instance is returned rather than a copy.
        if (excluded.isEmpty()) return list
        val remaining = mutableListOf<ProxyFavsItem>()
        for (item in list) {
            // updatedAt, value and errorCode are not compared, so an item whose value changed
            // still counts as a match.
            if (excluded.none { excludedItem -> item.type == excludedItem.type && item.subtype == excludedItem.subtype && item.objectId == excludedItem.objectId }) {
                remaining.add(item)
            }
        }
        return remaining
    }

    /**
     * Builds one ProxyFavsItem for each unsynced favorite row of favType and returns an empty list
     * when there is no cursor. A row is dropped when its timestamp cannot be parsed or formatted,
     * when it has no original serial, when favType is not one of the four handled types, or when
     * favsHelper has no short type for favType.
     */
    protected open fun getUnsyncedFavItems(
        favType: FavoriteSyncApi.FavoriteObjectType,
    ): List<ProxyFavsItem> {
        val unsyncedFavItemList = mutableListOf<ProxyFavsItem>()

        // The cursor is read by position: column 1 holds the local serial, column 2 the UTC
        // timestamp and column 3 the value.
        val favCursor = SyncPackage().getFavoritesCursor(favType)
        if (favCursor != null) {
            // use closes the cursor even if a row throws part way through.
            favCursor.use { cursor ->
                while (cursor.moveToNext()) {
                    val serial = cursor.getInt(1).toLong()
                    // The stored UTC timestamp is converted to ISO-8601. Any null or empty result
                    // skips the row through continue instead of sending an item with no date.
                    val updatedAt = DateUtil.parseUtcDateTime(cursor.getString(2))?.let {
                        DateUtil.formatIso8601Utc(it)?.takeIf { it.isNotEmpty() }
                    } ?: continue

                    val value = cursor.getString(3)
                    // The server identifies objects by their original serial, not the local one.
                    // processSyncResponse maps them back with getSerialByOriginal.
                    val originalSerial = favoriteManager.getOriginalSerial(
                        favType, serial
                    )?.takeIf { it.isNotEmpty() } ?: continue // skip when the original serial is null or empty

                    // The model object is built only to read its detailsDisplayType, which is sent
                    // as the item subtype.
                    val data = when (favType) {
                        FavoriteSyncApi.FavoriteObjectType.event -> Event(serial)
                        FavoriteSyncApi.FavoriteObjectType.index -> Index(serial)
                        FavoriteSyncApi.FavoriteObjectType.venue -> Venue(serial)
                        FavoriteSyncApi.FavoriteObjectType.attendee -> Attendee(serial)
                        else -> null
                    } ?: continue // skip unsupported types

                    // This call runs for every row, but it depends only on favType, so a type
                    // without a short form yields no items at all.
                    favsHelper.toShortType(favType)?.let { shortType ->
                        unsyncedFavItemList.add(ProxyFavsItem(originalSerial, updatedAt, shortType, data.detailsDisplayType, value, null))
                    }
                }
            }
        }

        return unsyncedFavItemList
    }

    /**
     * Process the sync response and update the local data.
     */
    protected open fun processSyncResponse(
        favsResponse: ProxyFavsResponse,
        originalUnsyncedFavItemList: List<ProxyFavsItem>,
        postProcessRemoval: Boolean
    ) {
        // get database reference
        val db = UserDataBase.getUserDatabase() ?: return
        // get schedule database reference
        val schedDb = product().getAppComponent(DatabaseComponent::class)
            .createScheduleDatabaseAccessUseCase().getCurrentDatabase()
        // Without a lockable schedule database, nothing is written and no change notification is
        // posted.
        val schedLockDb = schedDb?.lock as? SQLiteDatabase

        if (schedLockDb != null) {
            // list of FavoriteInfo
            val favoriteInfoList = mutableListOf<FavoriteChange.FavoriteInfo>()

            // These sets record which serials of each type were written from the reply. They
            // become the input to clearFavorites when postProcessRemoval is set.
            val updatedEventSerials = HashSet<Long>()
            val updatedIndexSerials = HashSet<Long>()
            val updatedAttendeeSerials = HashSet<Long>()
            val updatedVenueSerials = HashSet<Long>()

            try {
                // Every write below goes through a single transaction on the user database. It
                // commits only if setTransactionSuccessful is reached.
                db.beginTransaction()
                // This reads the unsynced rows again now, after the request has returned, and
                // removes the ones that were sent. What is left is local changes made while the
                // request was in flight.
                val unsyncedFavItemList =
                    favsHelper.getFavTypes().map { getUnsyncedFavItems(it) }
                        .reduce { acc, list -> acc + list }
                        // exclude all originalUnsyncedFavItemList from unsyncedFavItemList.
                        .run { excludeMatchingItems(this, originalUnsyncedFavItemList) }
                // Reply items that match those newer local changes are dropped so the server copy
                // does not overwrite them. Example: A was sent and B was favorited during the
                // request, and the reply holds A and B. The rescan finds A and B, removing the
                // sent A leaves B, so only A is applied.
                val completeFavsList = excludeMatchingItems(favsResponse.favsList, unsyncedFavItemList)
                //loop through all the favs from the favs_list
                completeFavsList.forEach { item ->
                    val shortType = item.type
                    var serial: Long? = null
                    val errorCode = item.errorCode
                    // A null or zero errorCode means the item is a favorite. Any other code writes
                    // it as not a favorite.
                    val isFav = (errorCode == null || errorCode == 0)
                    val favType = favsHelper.fromShortType(shortType)
                    // skip if type isn't recognized
                    if (favType == null)
                        // Items whose short type cannot be resolved are only logged. They add
                        // nothing to the change list or the serial sets.
                        Log.verbose("ProxyFavoriteSyncApi", "Unable to resolve FavoriteObjectType for ${item.subtype}.")
                    else {
                        // get the serial from the original serial.
                        serial = favoriteManager.getSerialByOriginal(favType, item.objectId)
                        // if a serial is not found then we ignore and skip it. element does not exist.
                        if (serial == -1L) serial = null
                        // This covers both a null lookup and the -1 that was converted to null
                        // above. An object unknown locally is skipped.
                        if (serial == null)
                            Log.verbose("ProxyFavoriteSyncApi", "No serial found for original serial ${item.objectId}.")
                        else {
                            // A missing or non-numeric value becomes 0. For example "3" gives 3,
                            // while "" or "x" gives 0.
                            val value = ((item.value.orEmpty()).toIntOrNull() ?: 0)
                            // The local write time is used, not the server's updatedAt.
                            val updateDate = Date()
                            // sync state 2 for favorites, 0 otherwise
                            val syncStatus = if (isFav) 2 else 0
                            val isFavLocalDb = if (isFav) 1 else 0
                            when (favType) {
                                // For events the favorite flag is carried only by syncStatus,
                                // whereas the other three types also receive isFavLocalDb.
                                FavoriteSyncApi.FavoriteObjectType.event -> {
                                    val event = Event(serial)
                                    favoriteManager.saveSyncFavorite(
                                        SyncFavorite(updateDate, event, value), syncStatus, null
                                    )
                                    favoriteInfoList.add(FavoriteChange.FavoriteInfo(event))
                                    updatedEventSerials.add(serial)
                                }

                                FavoriteSyncApi.FavoriteObjectType.index -> {
                                    val index = Index(serial)
                                    IndexFavorites.saveFavoriteBySyncState(
                                        index,
                                        isFavLocalDb,
                                        value,
                                        updateDate.toString(),
                                        syncStatus
                                    )
                                    favoriteInfoList.add(FavoriteChange.FavoriteInfo(index))
                                    updatedIndexSerials.add(serial)
                                }

                                FavoriteSyncApi.FavoriteObjectType.venue -> {
                                    val venue = Venue(serial)
                                    VenueFavorites.setSyncState(
                                        venue,
                                        isFavLocalDb,
                                        value,
                                        updateDate.toString(),
                                        syncStatus
                                    )
                                    favoriteInfoList.add(FavoriteChange.FavoriteInfo(venue))
                                    updatedVenueSerials.add(serial)
                                }

                                FavoriteSyncApi.FavoriteObjectType.attendee -> {
                                    favoriteManager.saveAttendeeFavorite(
                                        serial,
                                        isFavLocalDb,
                                        value,
                                        updateDate.toString(),
                                        syncStatus
                                    )
                                    favoriteInfoList.add(FavoriteChange.FavoriteInfo(Attendee(serial)))
                                    updatedAttendeeSerials.add(serial)
                                }

                                else -> {
                                    // This branch covers FavoriteObjectType values other than the
                                    // four handled above.
                                    Log.verbose(
                                        "ProxyFavoriteSyncApi", "Unsupported short type ${item.subtype}. Ignoring."
                                    )
                                }
                            }
                        }
                    }
                }
                // The caller decides whether removal runs. sendSyncRequest always passes true.
                if (postProcessRemoval) {
                    // The event code from the app info serves as the key. If it is null, every
                    // clearFavorites call is skipped, while the writes above still commit.
                    val userKey = Product.getInstance()
                        .getAppComponent(AppInfoProvider::class.java).createInfo().eventCode
                    if (userKey != null) {
                        // clearFavorites is called once for each type that received at least one
                        // write, and it gets both databases, the key and only that type's serials.
                        if (updatedEventSerials.isNotEmpty()) {
                            favsHelper.clearFavorites(
                                FavoriteSyncApi.FavoriteObjectType.event, db, schedLockDb, userKey, updatedEventSerials
                            )
                        }
                        if (updatedIndexSerials.isNotEmpty()) {
                            favsHelper.clearFavorites(
                                FavoriteSyncApi.FavoriteObjectType.index, db, schedLockDb, userKey, updatedIndexSerials
                            )
                        }
                        if (updatedAttendeeSerials.isNotEmpty()) {
                            favsHelper.clearFavorites(
                                FavoriteSyncApi.FavoriteObjectType.attendee, db, schedLockDb, userKey, updatedAttendeeSerials
                            )
                        }
                        if (updatedVenueSerials.isNotEmpty()) {
                            favsHelper.clearFavorites(
                                FavoriteSyncApi.FavoriteObjectType.venue, db, schedLockDb, userKey, updatedVenueSerials
                            )
                        }
                    }
                } // end if(postProcessRemoval)
                // This runs only when every step above finished without an exception.
                db.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                // A SQLiteException or an IllegalStateException is logged and not rethrown, so
                // endTransaction ends the transaction without commit. Any other exception
                // propagates after the finally block runs.
                Log.verbose("ProxyFavoriteSyncApi", "processResponse: ${e.message}")
            } catch (e: IllegalStateException) {
                Log.verbose("ProxyFavoriteSyncApi", "processResponse: ${e.message}")
            } finally {
                // The finally block makes sure each beginTransaction is paired with endTransaction
                // on every path.
                db.endTransaction()
            }

            //Send bus notification about finished fetching new favorites
            postFavoriteChanges(favoriteInfoList)
        }
    } // end processSyncResponse

    /**
     * Synchronize a registration with the proxy server.
     */
    protected open fun syncAfterRegistration(
        listener: OnFinishListener?,
        shouldSync: Boolean
    ) {
        // The listener is wrapped so that it is notified only after the registration sync reports
        // back.
        registrationSyncApi.syncRegistration(object : OnFinishListener {
            override fun onFinish(b: Boolean?) {
                // This reads as (b ?: false) && shouldSync. A null result from the registration
                // sync counts as failure. Otherwise the listener receives the registration result,
                // not the favorite sync result.
                if (b?:false && shouldSync) {
                    runBaseSync(listener)
                }
                else listener?.onFinish(b)
            }
        })
    }

    /**
     * Run the base sync method at the end of a process.
     */
    protected fun runBaseSync(
        listener: OnFinishListener?
    ) {
        // This calls the base implementation directly, bypassing the override below, so the proxy
        // path does not recurse.
        super.sendSyncRequest(listener)
    }

    /**
     * Creates the proxy sync strategy.
     */
    override fun createSyncStrategy(): FavoriteSyncApi.SyncStrategy =
        ProxyFavoriteSyncStrategy(this)

    /**
     * @param listener  the listener which gets notified when the fav sync finishes
     * This method creates the sync request to send to the proxy server so that favorite data can be shared.
     */
    override fun sendSyncRequest(listener: OnFinishListener?) {
        // don't make requests when there's no internet at all.
        if (!NetworkUtil.isNetworkAvailable()) {
            // When offline, both the bus event and the listener are notified synchronously on the
            // calling thread before returning, and no coroutine starts.
            BusProvider.post(FavoriteSyncApi.OnFavoriteSyncFinished(false))
            listener?.onFinish(false)
            return
        }

        val favTypes = favsHelper.getFavTypes()
        // When external sync is disabled or there are no types, the whole request is delegated to
        // the base class.
        if (!(CONFIG.isFavoriteSyncEnableExternalSync() && favTypes.isNotEmpty())) {
            super.sendSyncRequest(listener)
            return
        }

        // Everything below runs inside coroutineScope, so the bus post and the listener callbacks
        // may arrive off the calling thread. With the default argument they run on a
        // Dispatchers.Default thread.
        coroutineScope.launch {
            val unsyncedFavItemList = mutableListOf<ProxyFavsItem>()
            favTypes.forEach { type ->
                unsyncedFavItemList.addAll(getUnsyncedFavItems(type))
            }

            // The two proxy exceptions show an alert and are turned into a response with errorCode
            // -1 and no items, which marks the sync as failed. Other exceptions are not caught
            // here.
            val favsResponse: ProxyFavsResponse = try {
                proxyFavoriteSyncService.syncFavorites(userId, userToken, unsyncedFavItemList)
            } catch (t: MissingClusterGroupException) {
                proxyHelper.showAlert()
                ProxyFavsResponse("MissingClusterGroupException thrown", emptyList(), -1)
            } catch (t: ProxyHttpErrorException) {
                proxyHttpMessageHandler.showErrorAlert(t.requestUrl, t.errorCode, t.writeMethod, t.fallbackErrorMessage)
                ProxyFavsResponse("HTTP error exception thrown", emptyList(), -1)
            }

            // A null errorCode counts as success, the same as 0.
            val success = (favsResponse.errorCode ?: 0) == 0

            if (success) {
                // Passing the list that was sent lets processSyncResponse tell these items apart
                // from changes made during the request.
                processSyncResponse(favsResponse, unsyncedFavItemList, true)
            }

            //Send the callback to the ui
            BusProvider.post(FavoriteSyncApi.OnFavoriteSyncFinished(success))

            // run the base sync afterwards only if enabled and the sync succeeded.
            val shouldSync = favsHelper.isSyncWithEventbase() && success

            // sync registration with the proxy server if using this strategy.
            if (Product.getInstance().createRegistrationApi() is ProxyRegistrationApi) {
                // When the registration API is the proxy one, the listener's final result comes
                // from the registration sync or the base sync, not directly from success.
                syncAfterRegistration(listener, shouldSync)
            }
            // continue with a base sync.
            else if (shouldSync) {
                // With no proxy registration, the base sync takes over the listener when
                // shouldSync is true. Otherwise the listener receives this sync's success.
                runBaseSync(listener)
            }
            // reached on completion.
            else listener?.onFinish(success)

        }
    }

}
