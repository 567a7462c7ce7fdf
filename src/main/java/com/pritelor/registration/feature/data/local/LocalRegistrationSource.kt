package com.pritelor.registration.feature.data.local

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.registration.api.Registration
import com.pritelor.registration.feature.data.model.Session
import kotlinx.coroutines.flow.Flow

interface LocalRegistrationSource {

    suspend fun saveAll(registrations: List<Registration>, erase: Boolean): List<Registration>

    suspend fun update(registration: Registration): Registration

    suspend fun findByObjectId(objectIdentifier: ObjectIdentifier): Registration

    /**
     * Loads a list of all registration identifiers from the local source
     */
    suspend fun getAllIds(): List<String>

    /**
     * Loads a list of object identifiers for the provided ids.
     */
    suspend fun findObjectIdentifiers(ids: List<String>): List<ObjectIdentifier>

    suspend fun deleteAll(registrations: List<Registration>): List<Registration>

    /**
     * Loads a list of sessions that match the [type] and [ids].
     */
    suspend fun loadSessions(type: String, ids: List<String>): Map<String, Session>

    /**
     * Constructs a [Flow] provider that can observe registrations for the given objects.
     */
    fun observeRegistrations(objectIdentifiers: Set<ObjectIdentifier>?): Flow<Flow<Registration>>

}
