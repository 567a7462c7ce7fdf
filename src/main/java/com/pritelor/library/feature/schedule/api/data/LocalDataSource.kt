/*
 * Declares queries for sessions, featured sessions, categories and extension data. Each one
 * returns an RxJava Flowable that emits a whole list or map at a time.
 */
package com.pritelor.library.feature.schedule.api.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import io.reactivex.Flowable

interface LocalDataSource {

    fun getFilteredSessions(filter: SessionsFilter): Flowable<List<Session>>

    fun getPrivateSessions(): Flowable<List<Session>>

    fun getAllSessions(): Flowable<List<Session>>

    fun getFeaturedSessions(featuredPhraseKey: String): Flowable<List<FeaturedSession>>

    /**
     * This is a suspend function, so it must be called from a coroutine even though it returns a
     * stream. The result map is keyed by String.
     */
    suspend fun getSessionObjects(eventIds: List<String>): Flowable<Map<String, ObjectIdentifier>>

    fun getDataExtensions(keys: List<String>, ids: List<ObjectIdentifier>): Flowable<List<DataExtensionModel>>

    fun getSessionCategories(): Flowable<List<Category>>

    fun getVenueCategories(): Flowable<List<Category>>

}
