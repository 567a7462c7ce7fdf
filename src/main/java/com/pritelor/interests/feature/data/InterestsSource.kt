/*
 * Local interest storage: lookup by identifier, writes that report a Boolean, session type lookup
 * by numeric id, and a Flow over several identifiers.
 */
package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow

interface InterestsSource {

    suspend fun findInterest(objectIdentifier: ObjectIdentifier): Interest?

    suspend fun setInterest(interest: Interest): Boolean

    suspend fun getSessionType(objectId: Long): String?

    fun getInterests(objectIdentifiers: List<ObjectIdentifier>): Flow<Interest>
}
