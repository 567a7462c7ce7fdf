/*
 * Serves schedule reads for sessions, categories and data extensions as RxJava Flowable streams.
 * Every read except invited sessions is handed to the LocalDataSource and its stream returned
 * unchanged, with no mapping, caching or merging here. Invited sessions come from an optional
 * InviteSessionsDataSource. Subclasses can swap either source by overriding the protected open
 * properties.
 */
package com.pritelor.library.feature.schedule.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.InviteSessionsDataSource
import com.pritelor.library.feature.schedule.api.data.LocalDataSource
import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import io.reactivex.Flowable

public open class DefaultScheduleRepository(
    localDataSource: LocalDataSource,
    inviteSessionsDataSource: InviteSessionsDataSource?
) :
    ScheduleRepository {

    /**
     * The methods read these properties rather than the constructor arguments, so a subclass
     * override of either property takes effect in every method.
     */
    protected open val localDataSource: LocalDataSource = localDataSource
    protected open val inviteSessionsDataSource: InviteSessionsDataSource? = inviteSessionsDataSource

    override fun getFeaturedSessions(featuredPhraseKey: String): Flowable<List<FeaturedSession>> {
        return localDataSource.getFeaturedSessions(featuredPhraseKey)
    }

    override fun getFilteredSessions(filter: SessionsFilter): Flowable<List<Session>> {
        return localDataSource.getFilteredSessions(filter)
    }

    override fun getInviteSessions(): Flowable<List<Session>> {
        // With no invite source, subscribers get one empty list followed by completion instead of
        // a stream that never emits.
        return inviteSessionsDataSource?.invitedSessions ?: Flowable.just(listOf())
    }

    /**
     * Suspends only to obtain the stream; the result is keyed by the requested string keys and
     * built by getSessionObjects.
     */
    override suspend fun getObjectIdentifiersByKey(keys: List<String>):
            Flowable<Map<String, ObjectIdentifier>> {
        return localDataSource.getSessionObjects(keys)
    }

    override fun getAllSessions(): Flowable<List<Session>> {
        return localDataSource.getAllSessions()
    }

    override fun getPrivateSessions(): Flowable<List<Session>> {
        return localDataSource.getPrivateSessions()
    }

    /**
     * Returns the same getAllSessions stream as getAllSessions, with no narrowing applied at this
     * layer.
     */
    override fun getUpcomingSessions(): Flowable<List<Session>> {
        return localDataSource.getAllSessions()
    }

    override fun getEventCategories(): Flowable<List<Category>> {
        return localDataSource.getSessionCategories()
    }

    override fun getVenueCategories(): Flowable<List<Category>> {
        // Venue categories are read separately from the event categories returned by
        // getEventCategories.
        return this.localDataSource.getVenueCategories()
    }

    override fun getDataExtensions(
        keys: List<String>,
        ids: List<ObjectIdentifier>
    ): Flowable<List<DataExtensionModel>> {
        // Both the keys and ids lists are passed through unchanged, so any matching on them
        // happens in the data source.
        return this.localDataSource.getDataExtensions(keys, ids)
    }
}
