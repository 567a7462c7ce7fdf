/*
 * Serves repository events as RxJava streams, bridging the repository's coroutine APIs through the
 * rx2 adapters. Every read starts from getAllEvents, which takes one snapshot of the event list,
 * posts it to PublicEventsState and flattens it into single events. Public reads drop private-code
 * events, and sorting and grouping come from the component's factories. Sync, cache checks and
 * access stamps run as coroutine-backed Single or Completable calls.
 */
package com.pritelor.multievent.domain

import com.pritelor.multievent.MEGComponent
import com.pritelor.multievent.data.EventDTO
import com.pritelor.multievent.data.EventRepositoryResult
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle
import java.util.Date

class DefaultEventUseCase(private val component: MEGComponent) : EventUseCase {

    private val sortFactory: EventSortFactory = component.eventSortFactory

    override fun getEvents() = getPublicEvents()

    /**
     * Each subscription collects observeEvents anew but ends after the first list, so callers get
     * a finite snapshot rather than live updates.
     */
    private fun getAllEvents(): Flowable<EventDTO> {
        return component.eventRepository.observeEvents()
            .asFlowable()
            // Takes the first emitted list and completes right after it
            .compose { upstream ->
                Flowable.create(
                    { emitter: FlowableEmitter<List<EventDTO>> ->
                        emitter.setDisposable(upstream.subscribe(
                            io.reactivex.functions.Consumer { list: List<EventDTO> ->
                                emitter.onNext(list)
                                emitter.onComplete()
                            },
                            io.reactivex.functions.Consumer<Throwable> { error ->
                                emitter.tryOnError(
                                    error
                                )
                            },
                            io.reactivex.functions.Action { emitter.onComplete() }
                        ))
                    },
                    BackpressureStrategy.LATEST
                )
            }
            .map { list ->
                PublicEventsState.postState(list)
                list
            }
            .flatMapIterable {
                it
            }
    }

    private fun getPublicEvents(): Flowable<EventDTO> {
        return getAllEvents()
            .filter { !it.requiresPrivateCode }
    }

    /**
     * Events are sorted first, then grouped by a transformer built for the same sort.
     */
    override fun getGroupedEvents(eventSort: EventSort): Flowable<GroupedFlowable<EventGroup, EventDTO>> {
        return getEvents(eventSort)
            .compose(component.eventGroupFactory.createTransformer(eventSort))
    }

    override fun refreshEvents(): Single<EventRepositoryResult> = rxSingle {
        component.eventRepository.syncEvents()
    }

    /**
     * Saves a copy stamped with the current time and leaves the caller's DTO unchanged.
     */
    override fun eventAccessed(eventDTO: EventDTO): Completable = rxCompletable {
        component.eventRepository.saveEvent(
            eventDTO.copy(accessDate = Date())
        )
    }

    /**
     * Searches private events too and completes empty when no id matches.
     */
    override fun eventExists(eventId: String): Maybe<EventDTO> {
        return getAllEvents()
            .filter {
                it.id == eventId
            }
            .firstElement()
    }

    /**
     * An empty id returns an empty stream without reading the repository; otherwise at most one
     * event is emitted.
     */
    override fun getEvent(eventId: String): Flowable<EventDTO> {
        if (eventId.isEmpty()) {
            return Flowable.empty()
        }

        return getAllEvents()
            .filter {
                it.id == eventId
            }
            .firstElement()
            .toFlowable()
    }

    override fun checkEventsLoaded(): Single<Boolean> = rxSingle {
        component.eventRepository.hasCachedEvents()
    }

    /**
     * sorted buffers everything before emitting, which works only because getAllEvents completes
     * after one list.
     */
    fun getEvents(eventSort: EventSort): Flowable<EventDTO> {
        return getPublicEvents().sorted(sortFactory.createComparator(eventSort))
    }

}
