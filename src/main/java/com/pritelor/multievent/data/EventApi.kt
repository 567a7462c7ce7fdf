/*
 * Contract for loading a cluster's events as EventDTO values.
 */
package com.pritelor.multievent.data

interface EventApi {
    suspend fun fetchClusterEvents(clusterId: String): List<EventDTO>
}
