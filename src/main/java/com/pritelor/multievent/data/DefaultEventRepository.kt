package com.pritelor.multievent.data

import com.dropbox.android.external.store4.ExperimentalStoreApi
import com.dropbox.android.external.store4.Fetcher
import com.dropbox.android.external.store4.MemoryPolicy
import com.dropbox.android.external.store4.ResponseOrigin
import com.dropbox.android.external.store4.SourceOfTruth
import com.dropbox.android.external.store4.StoreBuilder
import com.dropbox.android.external.store4.StoreRequest
import com.dropbox.android.external.store4.StoreResponse
import com.pritelor.multievent.MEGConfig
import com.selbero.azimov.model.PrefsGlobal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlin.time.Duration.Companion.milliseconds

internal class DefaultEventRepository(
    private val appCode: String,
    val megConfig: MEGConfig,
    eventApi: EventApi,
    private val eventStore: EventStore,
) : EventRepository {

    private val prefs = PrefsGlobal.getInstance()

    // Events are fetched from the API, persisted in the event store and kept in memory
    // for the configured refresh interval
    private val store = StoreBuilder.from(
        fetcher = Fetcher.of { key: String ->
            eventApi.fetchClusterEvents(key)
        },
        sourceOfTruth = SourceOfTruth.of(
            reader = eventStore::getEvents,
            writer = eventStore::saveEvents,
            deleteAll = eventStore::deleteEvents,
        ),
    ).cachePolicy(
        MemoryPolicy.builder<String, List<EventDTO>>()
            .setExpireAfterWrite(megConfig.refreshIntervalMillis.milliseconds)
            .build(),
    ).build()

    // Stores the next refresh time when data is fetched from network and resets it when the request fails
    private fun <T> Flow<StoreResponse<T>>.withTimestampUpdate() =
        onEach { response ->
            when (response) {
                is StoreResponse.Data -> {
                    // Only update timestamp if data is fresh from network
                    if (response.origin == ResponseOrigin.Fetcher) {
                        // This stores when the data expires, not when it was fetched, matching the
                        // memory cache's expiry interval.
                        prefs.putLong2("com.pritelor.multievent.cluster.timestamp",
                             System.currentTimeMillis() + megConfig.refreshIntervalMillis)
                    }
                }
                is StoreResponse.Error -> {
                    // If the API request fails, reset the timestamp.
                    // This allows the next sync attempt to be immediate.
                    clearCacheTimestamp()
                }
                is StoreResponse.Loading -> Unit
                is StoreResponse.NoNewData -> Unit
            }
        }

    /**
     * Zero makes the next getEvents call force a refresh.
     */
    private fun clearCacheTimestamp() = prefs.putLong2("com.pritelor.multievent.cluster.timestamp", 0L)

    override fun observeEvents(): Flow<List<EventDTO>> {
        // A missing or zeroed timestamp reads as 0, so it always forces a refresh. Example: a
        // fetch at 1_000_000 with a 300_000 ms interval stores 1_300_000, and earlier calls serve
        // the cache only.
        val forceRefresh = System.currentTimeMillis() >= prefs.getLong2("com.pritelor.multievent.cluster.timestamp", 0L)
        val storeRequest = StoreRequest.cached(key = appCode, refresh = forceRefresh)

        // onEach runs before requireData, so an Error clears the timestamp before it reaches the
        // collector as an exception.
        return store.stream(storeRequest)
            .withTimestampUpdate()
            .filterNot { it is StoreResponse.Loading }
            .map { it.requireData() }
    }

    /**
     * Empty data still counts as success here.
     */
    override suspend fun hasCachedEvents(): Boolean =
        when (syncEvents()) {
            is EventRepositoryResult.Error -> false
            is EventRepositoryResult.Success -> true
        }

    override suspend fun syncEvents(): EventRepositoryResult {
        return try {
            val storeRequest = StoreRequest.fresh(key = appCode)

            // fresh bypasses the cache, so the first non-Loading response comes from the fetch or
            // is an error.
            val response = store.stream(storeRequest)
                .withTimestampUpdate()
                .filterNot { it is StoreResponse.Loading }
                .first()

            // Error responses end up in the catch branch
            response.throwIfError()

            // Extract data from response (allow null for NoNewData case)
            val data = response.dataOrNull()

            // Check if data is empty
            val isDataEmpty = data?.isEmpty() ?: false

            // NoNewData carries no data and counts as non-empty.
            EventRepositoryResult.Success(empty = isDataEmpty)
        } catch (e: Throwable) {
            EventRepositoryResult.Error(e)
        }
    }

    /**
     * The removed key falls back to 0 on read, which forces the next getEvents to refresh.
     */
    @OptIn(ExperimentalStoreApi::class)
    override suspend fun refreshEvents() {
        // Clear all cached events
        store.clearAll()
        // Reset timestamp to ensure next sync fetches fresh data
        prefs.remove2("com.pritelor.multievent.cluster.timestamp")
    }

    /**
     * The result is saveEvent's alone; the store is cleared whether or not the save succeeds.
     */
    override suspend fun saveEvent(event: EventDTO): Boolean {
        // We clear the store to ensure that the next read re-fetches from the source.
        store.clear(appCode)
        // The underlying storage is updated.
        return eventStore.saveEvent(event)
    }
}
