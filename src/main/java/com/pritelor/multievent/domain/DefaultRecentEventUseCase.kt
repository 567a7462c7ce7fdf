/*
 * Serves recently accessed events from the repository as a finite stream. getEvents reads one
 * list, posts the public-events flag for it, keeps events accessed within the cache window, sorts
 * them and flattens them. The grouped variant regroups that output. Refreshing runs the repository
 * sync separately, so a caller must subscribe again to see synced data.
 */
package com.pritelor.multievent.domain

import com.pritelor.multievent.MEGComponent
import com.pritelor.multievent.data.EventDTO
import com.pritelor.multievent.data.EventRepositoryResult
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxSingle
import java.util.Calendar
import java.util.Date

internal class DefaultRecentEventUseCase(
    private val component: MEGComponent,
    private val calendar: Calendar,
) : RecentEventUseCase {
    private val eventSortFactory = component.eventSortFactory
    private val eventGroupFactory = component.eventGroupFactory

    override fun getRecentEvents(): Flowable<EventDTO> {
        return getEvents(
            eventSort = EventSort(3),
        )
    }

    override fun getGroupedRecentEvents(eventSort: EventSort): Flowable<GroupedFlowable<EventGroup, EventDTO>> {
        return getEvents(eventSort).compose(
            eventGroupFactory.createTransformer(eventSort),
        )
    }

    /**
     * The suspending sync's result becomes the Single's value, and a thrown exception becomes its
     * error.
     */
    override fun refreshRecentEvents(): Single<EventRepositoryResult> {
        return rxSingle {
            component.eventRepository.syncEvents()
        }
    }

    fun getEvents(eventSort: EventSort): Flowable<EventDTO> {
        // The cutoff is computed when getEvents is called, not on subscription, from the injected
        // calendar's time. For example, a calendar at 1,000,000 ms with a 60,000 ms cache duration
        // gives a cutoff of 940,000 ms.
        val threshold = Date(calendar.timeInMillis - component.config.cacheDurationMillis)
        return component.eventRepository
            .observeEvents()
            .asFlowable()
            // Takes only the first emitted list, then completes.
            .compose { source ->
                Flowable.create<List<EventDTO>>({ emitter ->
                    emitter.setDisposable(source.subscribe(
                        { value ->
                            emitter.onNext(value)
                            // Completing after the first list disposes the repository
                            // subscription, so later updates never reach this stream.
                            emitter.onComplete()
                        },
                        { error ->
                            emitter.tryOnError(error)
                        },
                        {
                            // If the repository completes without emitting, the result is an empty
                            // stream.
                            emitter.onComplete()
                        },
                    ))
                }, BackpressureStrategy.LATEST)
            }
            .map { events ->
                PublicEventsState.postState(events)
                // The flag is posted for the whole unfiltered list, before the cutoff drops
                // anything. Events with a null access date are always dropped.
                events
                    .filter { event ->
                        event.accessDate?.after(threshold) == true
                    }
                    .sortedWith(
                        eventSortFactory.createComparator(eventSort),
                    )
            }
            .flatMapIterable { events -> events }
    }
}
