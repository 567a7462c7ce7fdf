/*
 * Contract for loading a LinkedIn member as a `Person`, implemented by `DefaultLinkedInV2Service`;
 * both calls return one asynchronous result.
 */
package com.pritelor.integration.linkedin.data

import com.pritelor.integration.linkedin.data.entities.Person
import io.reactivex.Single

interface LinkedInService {
    fun getProfile(fields: List<String>?): Single<Person>
    fun getUserId(userId: String?): Single<Person>
}
