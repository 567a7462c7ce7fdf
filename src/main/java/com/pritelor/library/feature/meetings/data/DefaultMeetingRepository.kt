/*
 * Keeps a local meeting store in step with a remote meeting service and exposes it as reactive
 * streams. Bus events for logout and full sync become requests on a channel, and one long-running
 * coroutine consumes them in order. Each request either replaces the stored meetings with the
 * remote list or empties the store. After every store change, refreshSubject fires, and
 * meetingObservable re-reads the local store and passes the list on only when it has changed.
 */
package com.pritelor.library.feature.meetings.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.meetings.api.LocalMeetingSource
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingDataExtension
import com.pritelor.library.feature.meetings.api.MeetingService
import com.pritelor.library.feature.meetings.api.RemoteMeetingException
import com.pritelor.library.feature.weakLazy
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.rx2.rxObservable

/**
 * Default implementation of [MeetingRepository]
 *
 * @property meetingServiceProvider The provider to create the meeting service
 * @property localSource The [LocalMeetingSource]
 * @property coroutineScope The [CoroutineScope] to source coroutines
 */
open class DefaultMeetingRepository(
    protected open val meetingServiceProvider: () -> MeetingService,
    protected open val localSource: LocalMeetingSource,
    protected open val coroutineScope: CoroutineScope
) : MeetingRepository {

    /**
     * Conflated means only the newest pending request is kept: if FETCH_REMOTE and then CLEAR are
     * sent while a fetch is running, only CLEAR runs next.
     */
    protected val syncChannel = Channel<SyncType>(Channel.CONFLATED)

    /**
     * The default value lets a new subscriber read the local meetings at once; the emitted value
     * itself is ignored, and only the emission matters.
     */
    protected val refreshSubject = BehaviorSubject.createDefault(true)

    /**
     * Each refresh reloads the whole list by blocking the emitting thread in runBlocking;
     * distinctUntilChanged then drops a list equal to the previous one.
     */
    protected val meetingObservable by weakLazy {
        refreshSubject
            .map { runBlocking { localSource.getMeetings() } }
            .distinctUntilChanged()
    }

    /**
     * Subscribes to bus events and starts the channel consumer; requests sent before the consumer
     * runs wait in the channel.
     */
    init {
        Util.runOnMainThread {
            BusProvider.register(this)
            createSyncJob()
        }
    }

    override fun observeMeetings(): Observable<List<Meeting>> {
        return meetingObservable
    }

    /**
     * Emits the local lookup once, then completes; it does not update when the store changes.
     */
    override fun getDataExtensions(ids: List<ObjectIdentifier>): Observable<List<MeetingDataExtension>> {
        return rxObservable {
            send(localSource.getMeetingDataExtensions(ids))
        }
    }


    /**
     * Syncing with an empty list empties the store, and the refresh then pushes that empty list to
     * observers.
     */
    protected suspend fun clearLocal() {
        localSource.syncMeetings(emptyList())
        emitRefresh()
    }

    /**
     * If any exception escapes the loop, the handler logs it and relaunches the consumer; the
     * channel stays open, so later requests are still processed.
     */
    protected open fun createSyncJob() {
        coroutineScope.launch(
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    Log.verboseWithThrowable(
                        "DefaultMeetingRepo",
                        "Caught exception during background sync",
                        exception
                    )
                    createSyncJob()
                }
            }
        ) {
            // Requests are handled one at a time, so a fetch and a clear never overlap.
            for (syncType in syncChannel) {
                when (syncType) {
                    SyncType.FETCH_REMOTE -> fetchRemote()
                    SyncType.CLEAR -> clearLocal()
                }
            }
        }
    }

    /**
     * Only RemoteMeetingException is caught here; in that case the store and observers are left
     * unchanged. Any other exception reaches the loop's handler.
     */
    protected suspend fun fetchRemote() {
        try {
            val service = meetingServiceProvider()
            val meetings = service.getMeetings()
            localSource.syncMeetings(meetings)
            emitRefresh()
        } catch (exception: RemoteMeetingException) {
            Log.verboseWithThrowable(
                "DefaultMeetingRepo",
                "Caught exception during remote fetch",
                exception
            )
        }
    }

    protected fun emitRefresh() {
        refreshSubject.onNext(true)
    }

    @Subscribe
    open fun onAttendeeLogout(attendeeLogout: AttendeeApi.OnAttendeeLogout) {
        // The subscriber method cannot suspend, so the send runs in a launched coroutine.
        coroutineScope.launch(
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    Log.verboseWithThrowable(
                        "DefaultMeetingRepo",
                        "Caught exception clearing meetings from the local source",
                        exception
                    )
                }
            }
        ) {
            syncChannel.send(SyncType.CLEAR)
        }
    }

    @Subscribe
    open fun onAttendeeSyncAllData(syncAllData: AttendeeApi.OnAttendeeSyncAllData) {
        coroutineScope.launch {
            syncChannel.send(SyncType.FETCH_REMOTE)
        }
    }

    protected enum class SyncType {
        FETCH_REMOTE,
        CLEAR
    }
}
