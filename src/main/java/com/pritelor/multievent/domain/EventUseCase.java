/*
 * Declares the event operations the feature offers as RxJava types: streams of all events or
 * grouped events, a refresh yielding a repository result, recording an access, looking up one
 * event by id, and querying events.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.data.EventRepositoryResult;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.flowables.GroupedFlowable;

public interface EventUseCase {
    Flowable<EventDTO> getEvents();
    Flowable<GroupedFlowable<EventGroup, EventDTO>> getGroupedEvents(final EventSort sort);
    Single<EventRepositoryResult> refreshEvents();
    Completable eventAccessed(EventDTO event);
    Maybe<EventDTO> eventExists(String eventId);

    Flowable<EventDTO> getEvent(String query);

    @Deprecated
    Single<Boolean> checkEventsLoaded();
}
