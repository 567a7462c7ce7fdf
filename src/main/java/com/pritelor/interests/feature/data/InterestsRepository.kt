/*
 * Wraps an InterestsSource by delegation and adds remote submission and a broadcast stream of
 * interest changes. Changes enter the stream from successful setInterest calls and from
 * FavoriteChange events on the Otto bus, which are resolved back to stored interests. Observers
 * read the stream as an Rx Observable.
 */
package com.pritelor.interests.feature.data

import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asObservable

/**
 * An InterestsRepository bridges the interests data source and the remote api,
 * and publishes interest changes to its observers.
 */
open class InterestsRepository(
    private val api: InterestsApi,
    private val source: InterestsSource,
    private val scope: CoroutineScope
) : InterestsSource by source, InterestsApi {

    /**
     * Each interest goes only to subscribers open at send time; earlier items are not replayed.
     */
    private val interestChannel = BroadcastChannel<Interest>(Channel.BUFFERED)

    init {
        // Registers with the bus on the main thread so that onFavoriteChange starts receiving
        // events.
        Util.runOnMainThread {
            BusProvider.register(this)
        }
    }

    open fun observeInterestsRx(): Observable<Interest> = interestChannel.asFlow().asObservable()

    @Subscribe
    open fun onFavoriteChange(favoriteChange: FavoriteChange) {
        scope.launch {
            val interests =
                favoriteChange
                    .favoriteInfos
                    .mapNotNull { info ->
                        val dataObject = info.dataObject
                        val objectId = source.getSessionType(dataObject.serialId)
                        val objectIdentifier = dataObject.asObjectIdentifier(objectId)
                        // Favorites with no stored interest are dropped by mapNotNull.
                        source.findInterest(objectIdentifier)
                    }

            for (interest in interests) {
                interestChannel.send(interest)
            }
        }
    }

    override suspend fun setInterest(interest: Interest): Boolean {
        // Broadcasts only when the source reports success, and sends from a new coroutine so the
        // caller does not wait on a full buffer.
        return source.setInterest(interest).also {
            // send interest change to downstream
            if (it) scope.launch { interestChannel.send(interest) }
        }
    }

    override suspend fun submitInterest(interest: Interest): Boolean = api.submitInterest(interest)
}
