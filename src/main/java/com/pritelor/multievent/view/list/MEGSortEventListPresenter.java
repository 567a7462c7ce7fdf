package com.pritelor.multievent.view.list;

import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.data.EventRepositoryResult;
import com.pritelor.multievent.domain.EventSort;
import com.pritelor.multievent.view.MEGViewModel;
import com.pritelor.multievent.view.sort.MEGSortPresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * A list presenter that follows the sort presenter: each sort change reloads the list with that
 * sort, and a refresh syncs the events and then reloads with the current sort.
 */
public abstract class MEGSortEventListPresenter extends MEGEventListPresenter implements MEGSortPresenter.OnSortSelectedListener {

    private EventSort currentSort;

    protected MEGSortEventListPresenter(MEGComponent component, String listType) {
        super(component, listType);
        this.currentSort = getDefaultSort();
    }

    /**
     * Loads the list with the given sort; a null sort loads it without groups.
     */
    public abstract void applySort(EventSort sort);

    /**
     * The sync that a refresh runs before the list is loaded again.
     */
    protected abstract Single<EventRepositoryResult> createSource();

    public EventSort getDefaultSort() {
        return new EventSort(0);
    }

    @Override
    public void onSortChanged(EventSort eventSort) {
        currentSort = eventSort;
        applySort(eventSort);
    }

    /**
     * Syncs the events and reloads the list with the current sort; a failed sync goes to onError.
     */
    public void refresh() {
        disposables.add(createSource().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onRefreshed, this::onError));
    }

    private void onRefreshed(EventRepositoryResult result) {
        if (result instanceof EventRepositoryResult.Error) {
            Throwable cause = ((EventRepositoryResult.Error) result).getCause();
            onError(cause != null ? cause : new IllegalStateException(component.getSemantics().getLabelNine()));
        } else {
            applySort(currentSort);
        }
    }

    /**
     * Configures the empty view's default state (0); subclasses may add more states.
     */
    public void configureEmptyView(EmptyView emptyView) {
        MEGSemantics semantics = component.getSemantics();
        EmptyView.Builder defaultState = EmptyView.Builder.of(emptyView);
        defaultState.setIconResource(R.drawable.Y0);
        defaultState.setTitle(semantics.getLabelEight());
        defaultState.setMessage(semantics.getLabelNine());
        defaultState.setState(0);
        defaultState.build();
    }

    @Override
    public MutableSectionIndexer<List<MEGViewModel>> createIndexer() {
        return component.getSectionIndexerFactory().create(currentSort);
    }
}
