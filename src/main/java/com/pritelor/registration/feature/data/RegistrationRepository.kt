package com.pritelor.registration.feature.data

import com.pritelor.config.CONFIG
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.registration.api.CompositeRegistrationException
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.feature.data.local.LocalRegistrationSource
import com.pritelor.registration.feature.data.model.Session
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

open class RegistrationRepository(
    private val registrationService: RegistrationService,
    private val localSource: LocalRegistrationSource,
    private val coroutineScope: CoroutineScope,
) {

    protected class RemoteSyncRequest {
        val deferred = CompletableDeferred<List<Registration>>()
    }

    private val subject = PublishSubject.create<Registration>()

    private var lastSyncTime: Long = 0

    open val capabilities: Set<RegistrationService.Capability>
        get() = registrationService.capabilities

    /**
     * Syncs the registrations remotely, then returns the stored
     * registration for the given object id
     */
    open suspend fun get(
        linkedObject: ObjectIdentifier
    ): Registration {
        // This always waits for a full sync, whether or not isSyncDue() is true.
        val request = RemoteSyncRequest()
        remoteInFlightActor.send(request)
        request.deferred.await()

        return localSource.findByObjectId(linkedObject)
    }

    /**
     * Returns a registration locally for the given object id
     */
    open suspend fun getLocally(
        objectId: String
    ): Registration {
        // If no identifier is stored for the id, this falls back to the "session" object type.
        val identifier = localSource.findObjectIdentifiers(listOf(objectId))
            .firstOrNull() ?: ObjectIdentifier(
            objectType = ObjectType("session"),
            id = objectId,
        )

        return localSource.findByObjectId(identifier)
    }

    /**
     * Returns a list of all stored registered entity IDs locally.
     */
    open suspend fun getRegisteredIds(): List<String> =
        localSource.getAllIds()

    open suspend fun getSessions(
        registrationId: String,
        registeredIds: List<String>,
    ): Map<String, Session> = localSource.loadSessions(
        type = registrationId,
        ids = registeredIds,
    )

    /**
     * Sets the registration remotely
     */
    open suspend fun set(registration: Registration): Registration {
        val registered = registrationService.register(registration)

        // deleteAll is given a one-element list. first() throws if it returns an empty list.
        val stored = localSource.deleteAll(listOf(registered)).first()

        return localSource.update(stored).also {
            subject.onNext(it)
        }
    }

    /**
     * Resolve the conflicts.
     */
    open suspend fun setResolveConflicts(
        conflicts: ConflictingRegistrations
    ): List<Registration> = registrationService.resolveConflicts(
        conflictingRegistrations = conflicts,
    ).run {
        val stored = localSource.deleteAll(this)

        localSource.saveAll(
            registrations = stored,
            erase = false,
        ).also {
            it.forEach(subject::onNext)
        }
    }

    /**
     * The actor is lazy so that the open createRemoteActor() is not called during construction.
     */
    private val remoteInFlightActor: SendChannel<RemoteSyncRequest> by lazy {
        createRemoteActor()
    }

    init {
        // Otto's default bus requires registration on the main thread.
        Util.runOnMainThread {
            BusProvider.register(this)
        }
    }

    /**
     * A [SendChannel] that fetches data remotely, then
     * stores the data in the local source. All requests
     * during the data request will be grouped together.
     */
    protected open fun createRemoteActor(): SendChannel<RemoteSyncRequest> = coroutineScope.actor<RemoteSyncRequest> {
        // One request is handled at a time. Requests queued while a fetch runs are drained below
        // and get the same result or error, so a burst of callers causes only one remote fetch.
        for (request in channel) try {
            val isPrivateOnly =
                capabilities.contains(RegistrationService.Capability.ActiveOnly)

            val registrations = registrationService.fetchRegistrations().let {
                localSource.deleteAll(it)
            }.let {
                localSource.saveAll(
                    registrations = it,
                    erase = isPrivateOnly,
                )
            }.also {
                it.forEach(subject::onNext)
            }

            // Complete all existing requests
            request.deferred.complete(registrations)
            while (!channel.isEmpty) {
                // poll() can still return null if the channel empties after the isEmpty check, so
                // stop draining then.
                val extra = channel.poll() ?: break

                extra.deferred.complete(registrations)
            }
        } catch (t: Throwable) {
            // Complete all existing requests
            request.deferred.completeExceptionally(t)
            while (!channel.isEmpty) {
                val extra = channel.poll() ?: break

                extra.deferred.completeExceptionally(t)
            }
        }
    }

    open val registrations: Flow<Registration> get() = getRegistrations(null)

    open fun getRegistrationsFor(
        objectIdentifier: Set<ObjectIdentifier>
    ): Flow<Registration> = getRegistrations(objectIdentifier)

    /**
     * Returns the registrations as flow of changes
     */
    protected open fun getRegistrations(
        linkedObject: Set<ObjectIdentifier>?
    ): Flow<Registration> = channelFlow {
        // Keeps the first snapshot and the remote result from emitting the same registration
        // twice. It is cleared before live observation so that later updates always pass.
        val sent = mutableSetOf<Registration>()

        var localError: Throwable? = null

        // A local failure is recorded rather than thrown, so the remote sync can still supply
        // data.
        runCatching {
            localSource.observeRegistrations(
                objectIdentifiers = linkedObject,
            ).first().collect {
                if (sent.add(it)) send(it)
            }
        }.onFailure { localError = it }

        var remoteError: Throwable? = null
        if (isSyncDue()) {
            val remoteData = async {
                runCatching {
                    val request = RemoteSyncRequest().also {
                        remoteInFlightActor.send(it)
                    }

                    request.deferred.await()
                }
            }

            remoteData.await().mapCatching { data ->
                // We know this data has been set locally.
                // With ActiveOnly, the stored data is read back from the local source.
                if (capabilities.contains(RegistrationService.Capability.ActiveOnly)) {
                    localSource.observeRegistrations(
                        objectIdentifiers = linkedObject,
                    ).first().collect {
                        if (sent.add(it)) send(it)
                    }
                } else {
                    // As we have the data, filter on linked objects.
                    data.filter {
                        linkedObject == null || linkedObject.contains(it.objectIdentifier)
                    }.forEach {
                        if (sent.add(it)) send(it)
                    }
                }
            }.onFailure {
                remoteError = it
            }

            // The sync time is stamped only on remote success, so a failed sync is retried on the
            // next collection.
            if (remoteError == null) markSynced()
        }

        // Reset the sent list before observing further changes.
        sent.clear()
        // The flow fails only when both sources failed. Otherwise the first emission of
        // observeRegistrations is dropped, because that snapshot was already sent above, and
        // flatMapLatest switches to each newer inner flow.
        if (localError != null && remoteError != null) {
            // Both sources failed
            close(
                CompositeRegistrationException(
                    localError!!,
                    remoteError!!,
                ),
            )
        } else {
            // Either a local or remote update completed.
            localSource.observeRegistrations(linkedObject)
                .drop(1)
                .flatMapLatest { it }
                .collect {
                    send(it)
                }
        }
    }

    /**
     * Consecutive equal registrations are emitted once. A PublishSubject gives subscribers only
     * the items sent after they subscribe.
     */
    open fun observeChanges(): Observable<Registration> = subject
        .distinctUntilChanged()

    /**
     * Returns true if a data sync is due.
     *
     * Checks the network availability, and then the time since the last sync to determine
     * whether the sync should occur.
     */
    open fun isSyncDue(): Boolean {
        if (!NetworkUtil.isNetworkAvailable()) return false

        // For example, a syncDelay of 60 gives 60000 ms. A lastSyncTime of 0, as after logout,
        // always makes a sync due.
        return System.currentTimeMillis() -
            lastSyncTime > (1000L * CONFIG.getSyncDelay())
    }

    /**
     * Mark the data as synced.
     */
    open fun markSynced() {
        lastSyncTime = System.currentTimeMillis()
    }

    @Subscribe
    open fun onAttendeeLoggedOut(attendeeLogout: AttendeeApi.OnAttendeeLogout) {
        // Reset this as we need to refresh the data source.
        lastSyncTime = 0
    }

    /**
     * Synchronizes the data when we receive a data
     * sync.
     */
    @Subscribe
    open fun onAttendeeSyncAllData(syncAllData: AttendeeApi.OnAttendeeSyncAllData) {
        val handler = CoroutineExceptionHandler { context, t ->
            Log.verbose("RegistrationRepository", "Caught exception during background sync: ${t.message}")
        }

        // This does not await the result. The handler only logs failures that escape the launch,
        // such as a failing send.
        coroutineScope.launch(handler) {
            RemoteSyncRequest().also {
                remoteInFlightActor.send(it)
            }
        }
    }
}
