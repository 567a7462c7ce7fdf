/*
 * Contract for a stored event list: observing it, checking the cache, refreshing, syncing and
 * saving one event.
 */
package com.pritelor.multievent.data

import kotlinx.coroutines.flow.Flow

interface EventRepository {
    fun observeEvents(): Flow<List<EventDTO>>
    suspend fun hasCachedEvents(): Boolean
    suspend fun refreshEvents()
    suspend fun syncEvents(): EventRepositoryResult
    suspend fun saveEvent(event: EventDTO): Boolean
}
