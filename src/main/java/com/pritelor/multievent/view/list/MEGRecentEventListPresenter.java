/*
 * Lists recent events, flat without a sort or grouped with one, and refreshes through the
 * recent-events use case. It also defines the two empty-view states the fragment switches between.
 */
package com.pritelor.multievent.view.list;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.data.EventRepositoryResult;
import com.pritelor.multievent.domain.EventSort;
import com.pritelor.multievent.domain.RecentEventUseCase;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Single;

class MEGRecentEventListPresenter extends MEGSortEventListPresenter {
    private final RecentEventUseCase recentUseCase;

    MEGRecentEventListPresenter(MEGComponent component) {
        super(component, component.getConfig().getDefaultViewType());
        this.recentUseCase = component.getRecentEventUseCase();
    }

    /**
     * Configure the empty view's default state and the state shown when there are no public events
     */
    @Override
    public void configureEmptyView(EmptyView emptyView) {
        // All titles and messages come from the component's semantics.
        MEGSemantics semantics = component.getSemantics();

        // Configure the default empty state
        EmptyView.Builder defaultState = EmptyView.Builder.of(emptyView);
        defaultState.setIconResource(R.drawable.Y0);
        defaultState.setTitle(semantics.getLabelTwo());
        defaultState.setMessage(semantics.getLabelThree());
        // State 0 is what the fragment shows for an empty list.
        defaultState.setState(0);
        defaultState.build();

        // Configure the state shown when there are no public events
        EmptyView.Builder noPublicEventsState = EmptyView.Builder.of(emptyView);
        noPublicEventsState.setIconResource(R.drawable.X0);
        noPublicEventsState.setTitle(semantics.getLabelFour());
        noPublicEventsState.setMessage(semantics.getLabelFive());
        // State 101 is the state the fragment switches to when the bus reports no public events;
        // the fragment switches only when a view is registered for it.
        noPublicEventsState.setState(101);
        noPublicEventsState.build();
    }

    @Override
    public void applySort(EventSort sort) {
        // A null sort loads a flat list without headers.
        if (sort == null) {
            loadFlat(recentUseCase.getRecentEvents());
        } else {
            loadGrouped(recentUseCase.getGroupedRecentEvents(sort));
        }
    }

    @Override
    protected Single<EventRepositoryResult> createSource() {
        // The refresh request the superclass runs for this presenter.
        return recentUseCase.refreshRecentEvents();
    }
}
