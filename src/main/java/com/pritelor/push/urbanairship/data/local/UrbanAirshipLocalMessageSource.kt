/*
 * Turns the Urban Airship inbox into Flowables. When Airship is ready it registers a listener and
 * fetches once, and every update refetches on an IO thread into a BehaviorSubject. Both getters
 * map that subject, which replays its latest inbox to late subscribers.
 */
package com.pritelor.push.urbanairship.data.local

import com.pritelor.push.messages.data.local.LocalDataSource
import com.pritelor.push.messages.data.model.Message
import com.urbanairship.UAirship
import com.urbanairship.messagecenter.Inbox
import com.urbanairship.messagecenter.InboxListener
import com.urbanairship.messagecenter.MessageCenter
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Takes responsibility to load and transform raw Urban Airship inbox messages into
 * app model {[Message]}s.
 */
@Suppress("ReturnUnit")
open class UrbanAirshipLocalMessageSource(
    open val inboxObservable: BehaviorSubject<Inbox> = BehaviorSubject.create()
) : LocalDataSource {
    /**
     * Holds at most one fetch, because onInboxUpdated clears it before each add.
     */
    protected open val disposables = CompositeDisposable()

    init {
        UAirship.shared(object : UAirship.OnReadyCallback {
            override fun onAirshipReady(uAirship: UAirship) {
                MessageCenter.shared().inbox.addListener(inboxListener)
                onInboxUpdated()
            }
        })
    }

    /**
     * The qualified call reaches the outer method; unqualified, it would recurse into this
     * listener.
     */
    protected open val inboxListener: InboxListener = object : InboxListener {
        override fun onInboxUpdated() {
            // Fetch once the inbox updates
            this@UrbanAirshipLocalMessageSource.onInboxUpdated()
        }
    }

    override fun getMessages(): Flowable<List<Message>> {
        // LATEST keeps only the newest inbox when a subscriber lags.
        return inboxObservable.toFlowable(BackpressureStrategy.LATEST)
            .map(AllMessagesMapper)
    }

    override fun getUnreadCount(): Flowable<Int> {
        return inboxObservable.toFlowable(BackpressureStrategy.LATEST)
            .map(UnreadCountMapper)
    }

    protected open fun onInboxUpdated() {
        // Clearing disposes a fetch that is still running, so an older result can't follow a newer
        // one, and it keeps the container reusable.
        disposables.clear()
        disposables.add(
            Single.create(InboxFetcher)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    object : Consumer<Inbox> {
                        override fun accept(inbox: Inbox) {
                            inboxObservable.onNext(inbox)
                        }
                    },
                    InboxErrorLogger
                )
        )
    }
}
