/*
 * Defines the read contract for schedule data, where each method returns an RxJava Flowable that
 * callers subscribe to for lists or maps of sessions, categories and data extensions. Callers
 * depend on this interface and not on where the data lives.
 */
package com.pritelor.library.feature.schedule.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import io.reactivex.Flowable

public interface ScheduleRepository {

    /**
     * @see LocalDataSource.getFeaturedSessions
     */
    fun getFeaturedSessions(featuredPhraseKey: String): Flowable<List<FeaturedSession>>

    /**
     * @see LocalDataSource.getSessions
     */
    fun getFilteredSessions(filter: SessionsFilter): Flowable<List<Session>>

    /**
     * @see InviteSessionsDataSource.getInvitedSessions
     */
    fun getInviteSessions(): Flowable<List<Session>>

    /**
     * @see LocalDataSource.getPrivateSessions
     */
    fun getPrivateSessions(): Flowable<List<Session>>

    /**
     * Suspending, yet returns a Flowable: callers need a coroutine to get the stream and must
     * still subscribe to receive the key-to-ObjectIdentifier map.
     */
    suspend fun getObjectIdentifiersByKey(keys: List<String>):
            Flowable<Map<String, ObjectIdentifier>>

    /**
     * @see LocalDataSource.getAllSessions
     */
    fun getAllSessions(): Flowable<List<Session>>

    /**
     * Gives no rule here for which sessions count as upcoming.
     */
    fun getUpcomingSessions(): Flowable<List<Session>>

    /**
     * Categories attached to events, kept apart from venue categories.
     */
    fun getEventCategories(): Flowable<List<Category>>

    /**
     * Categories attached to venues rather than to events.
     */
    fun getVenueCategories(): Flowable<List<Category>>

    /**
     * @see LocalDataSource.getDataExtensions()
     */
    fun getDataExtensions(
        keys: List<String>,
        ids: List<ObjectIdentifier>
    ): Flowable<List<DataExtensionModel>>
}
