/*
 * Downloads the user's registrations from the proxy service and saves them as local favorites.
 * syncRegistration issues a GET, parseGetResponse decodes the body, and toSyncFavorites turns each
 * registration into a SyncFavorite keyed by object id. addMissingActiveEvents then adds zero-count
 * entries for active events the server does not list, and everything is saved in one call. The
 * listener hears false on a request, parse or server error, and true after the save.
 */
package com.pritelor.proxy.registrations

import com.pritelor.core.favorite.FavoriteManager
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.ProxyAPIRequestFactory
import com.pritelor.proxy.data.ProxyEndpoint
import com.pritelor.proxy.data.handleMissingClusterGroupException
import com.pritelor.proxy.registrations.response.ProxyRegistration
import com.pritelor.proxy.registrations.response.ProxyRegistrationGetResponse
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.interfaces.OnStringListener
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.userData.EventFavorites
import com.selbero.azimov.model.userData.SyncFavorite
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import java.util.Date

/**
 * Registration Sync Api
 */
open class ProxyRegistrationSyncApi {

    private val tag = ProxyRegistrationSyncApi::class.java.simpleName

    /**
     * Each active event with viewType 1 whose original serial is absent from the map gets a
     * SyncFavorite with no timestamp and count 0. Lookups use a snapshot taken before any
     * additions.
     */
    protected fun addMissingActiveEvents(syncFavoritesMap: HashMap<String, SyncFavorite<Event>>) {
        val cMap = syncFavoritesMap.toMap()
        val activeEvents = EventFavorites.getActiveEvents()
        val missingEvents = ArrayList<Event>()

        for (item in activeEvents) {
            if (1 == item.viewType) {
                if (!cMap.containsKey(item.getOriginalSerial())) {
                    missingEvents.add(item)
                }
            }
        }

        for (missingEvent in missingEvents) {
            val originalSerial : String = missingEvent.getOriginalSerial()
            syncFavoritesMap.put(originalSerial, SyncFavorite(null, missingEvent, 0))
        }
    }

    protected fun toSyncFavorites(registrations: Array<ProxyRegistration>?): HashMap<String, SyncFavorite<Event>> {

        val map = HashMap<String, SyncFavorite<Event>>()

        if (registrations == null) {
            return map
        }

        for (registration in registrations) {
            val serial: Long = Event.findSerial(registration.objectId)
            // Status strings map to stored counts: Waitlisted 2, Registered 1, Alternate 3, and
            // anything else 0.
            val favoriteCount: Int = when (registration.status) {
                "Waitlisted" -> 2
                "Registered" -> 1
                "Alternate" -> 3
                else -> 0
            }

            val timestamp: Date? = registration.timestamp?.let {
                DateUtil.parseIso8601(it)
            }

            val favorite: SyncFavorite<Event> = SyncFavorite(
                timestamp,
                Event(serial),
                favoriteCount
            )

            // A registration without an object id is skipped after its favorite is built; for
            // duplicate ids, the last entry wins.
            map[registration.objectId ?: continue] = favorite
        }

        return map
    }

    /**
     * Returns null for malformed JSON, which syncRegistration reports as a failure.
     */
    protected fun parseGetResponse(jsonString: String): ProxyRegistrationGetResponse? {

        return try {
            Gson().fromJson(jsonString, ProxyRegistrationGetResponse::class.java)
        } catch (e: JsonSyntaxException) {
            Log.verbose(tag, "parseResponse: $e")
            null
        }

    }

    /**
     * API call which returns a list of all registrations for a given user
     * to synchronize the current local state with the ProxyAPI.
     */
    fun syncRegistration(
        listener: OnFinishListener?,
        ssoId: String = Sync.getExternalUserId(),
        ssoToken: String = Sync.getExternalToken()
    ) {

        // The sso id and token defaults are read from Sync at each call and sent as the request
        // parameters sso_id and sso_token.
        val requestFactory = ProxyAPIRequestFactory(ProxyConfig())

        val params = HashMap<String, Any>()
        params["sso_id"] = ssoId
        params["sso_token"] = ssoToken

        val apiRequest = requestFactory.createRequest(ProxyEndpoint.REGISTRATIONS)
        apiRequest.get()
        apiRequest.withParams(params)
        apiRequest.withListener(object : OnStringListener {

            override fun onResult(success: Boolean, jsonString: String?, cancelled: Boolean) {

                if (success) {

                    val response = parseGetResponse(jsonString!!)

                    // A body that doesn't parse or that carries a non-zero error code ends the
                    // sync with false and saves nothing.
                    if (response == null || response.errorCode != 0) {

                        if (response != null) {
                            Log.verbose(
                                tag, "GET registrations call failed with error_code="
                                        + response.errorCode + ", msg=" + response.msg
                            )
                        }

                        listener?.onFinish(false)
                        return

                    }

                    val syncFavoritesMap = toSyncFavorites(response.data?.registrations)

                    addMissingActiveEvents(syncFavoritesMap)

                    // All entries, including the zero-count additions, are saved in a single call
                    // with the same count and null arguments used by ProxyRegistrationApi's single
                    // save.
                    val manager = FavoriteManager()
                    manager.saveFavorites(
                        syncFavoritesMap.values.toList(),
                        2,
                        null
                    )

                    listener?.onFinish(true)

                } else {
                    // A failed request first goes through the cluster-group handler, and then the
                    // listener gets false.
                    apiRequest.handleMissingClusterGroupException()
                    listener?.onFinish(success)
                }
            }

        })
        // Scheduling comes last, after the method, parameters and listener are set on the request.
        apiRequest.schedule()

    }
}
