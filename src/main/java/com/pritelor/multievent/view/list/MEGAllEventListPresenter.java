/*
 * Lists every event, loading them as one flat list when no sort is chosen or as headed groups for
 * a given sort, and refreshes through the event use case.
 */
package com.pritelor.multievent.view.list;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventRepositoryResult;
import com.pritelor.multievent.domain.EventSort;
import com.pritelor.multievent.domain.EventUseCase;

import io.reactivex.Single;

public class MEGAllEventListPresenter extends MEGSortEventListPresenter {
    private final EventUseCase allEventsUseCase;

    MEGAllEventListPresenter(MEGComponent component) {
        super(component, component.getConfig().getDefaultViewType());
        allEventsUseCase = component.getEventUseCase();
    }

    @Override
    public void applySort(EventSort sort) {
        // A null sort means no grouping, so no header rows are inserted.
        if (sort == null) {
            loadFlat(allEventsUseCase.getEvents());
        } else {
            loadGrouped(allEventsUseCase.getGroupedEvents(sort));
        }
    }

    @Override
    protected Single<EventRepositoryResult> createSource() {
        // Supplies the refresh request the superclass runs; it yields a single result, not a
        // stream of events.
        return allEventsUseCase.refreshEvents();
    }
}
