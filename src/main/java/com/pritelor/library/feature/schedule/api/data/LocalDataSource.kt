package com.pritelor.library.feature.schedule.api.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import io.reactivex.Flowable

interface LocalDataSource {

    val savedSessions: Flowable<List<Session>>

    /**
     * The filter parameter defaults to null, so callers may omit it.
     */
    fun getSessions(filter: SessionsFilter? = null): Flowable<List<Session>>

    val allSessions: Flowable<List<Session>>

    fun getFeaturedSessions(phase: String): Flowable<List<FeaturedSession>>

    /**
     * Callers must be in a coroutine: the call suspends before it returns the stream, and each map
     * is keyed by String.
     */
    suspend fun mapIdentifiers(ids: List<String>): Flowable<Map<String, ObjectIdentifier>>

    /**
     * Keys and object identifiers are passed as two separate lists.
     */
    fun getSavedDataExtensions(keys: List<String>, objectIdentifiers: List<ObjectIdentifier>): Flowable<List<DataExtensionModel>>

    val categories: Flowable<List<Category>>

    val rootCategories: Flowable<List<Category>>

}
