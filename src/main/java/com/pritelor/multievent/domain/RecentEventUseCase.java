/*
 * Mirrors the read, grouped-read and refresh operations of EventUseCase for recent events, with
 * grouping chosen through an EventSort.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.data.EventRepositoryResult;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.flowables.GroupedFlowable;

public interface RecentEventUseCase {
    Flowable<EventDTO> getRecentEvents();
    Flowable<GroupedFlowable<EventGroup, EventDTO>> getGroupedRecentEvents(final EventSort sort);
    Single<EventRepositoryResult> refreshRecentEvents();
}
