/*
 * A base presenter that turns event streams into list rows and pushes them to a MEGEventListView.
 * A load either maps events straight to rows or puts a header before each group that has a key.
 * Before a load starts, the view is cleared and the loading state is scheduled; rows then arrive
 * in batches of ten on the main thread. Starting a new load cancels the previous one, and
 * detaching the view cancels all pending work. Tapping a row fetches the full event by id and
 * opens it through the hosting activity.
 */
package com.pritelor.multievent.view.list;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.EventGroup;
import com.pritelor.multievent.view.EventSelectedListener;
import com.pritelor.multievent.view.EventViewModel;
import com.pritelor.multievent.view.EventViewModelFactory;
import com.pritelor.multievent.view.MEGViewModel;
import com.selbero.azimov.multievent.MultiEventSelectedListener;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

public abstract class MEGEventListPresenter extends MvpPresenter<MEGEventListView> implements EventSelectedListener {

    protected final EventViewModelFactory viewModelFactory;
    protected final MEGComponent component;
    protected final String listType;
    /**
     * Holds the current load and any event lookups; on detach it is cleared rather than disposed,
     * so it still works after a later attach.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts disposed, so the first load has nothing real to cancel.
     */
    private Disposable loadDisposable = Disposables.disposed();

    protected MEGEventListPresenter(MEGComponent component, final String listType) {
        this.component = component;
        this.listType = listType;
        this.viewModelFactory = component.getEventViewModelFactory();
    }

    /**
     * Each group becomes its rows, headed by a header row when the group has a key: a keyed group
     * with 3 events yields 4 rows.
     */
    private Publisher<MEGViewModel> mapGroup(GroupedFlowable<EventGroup, EventDTO> groupedEvents) throws Exception {
        Flowable<MEGViewModel> flowable = groupedEvents.map((Function<EventDTO, MEGViewModel>) viewModelFactory::createEventViewModel);
        EventGroup eventGroup = groupedEvents.getKey();
        if (eventGroup != null) {
            MEGViewModel header = viewModelFactory.createHeaderViewModel(eventGroup);
            flowable = Flowable.just(header).concatWith(flowable);
        }
        return flowable;
    }

    private void openEvent(EventDTO event) {
        MEGEventListView view = getView();
        if (view == null) {
            return;
        }
        Activity activity = view.getActivity();
        // Opening needs a FragmentActivity; with any other activity the tap has no effect.
        if (activity instanceof FragmentActivity) {
            new MultiEventSelectedListener((FragmentActivity) activity).selectEvent(event);
        }
    }

    @Override
    public void onEventSelected(EventViewModel viewModel) {
        MEGEventListView view = getView();
        if (view == null) {
            return;
        }
        // The row carries only an id, so the full event is fetched off the main thread before it
        // is opened; failures take the same path as load errors.
        disposables.add(component.getEventUseCase().getEvent(viewModel.getEventId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::openEvent, this::onError));
    }

    @Override
    public void detachView() {
        super.detachView();
        // Cancels the running load and any lookups, so no results reach a detached view.
        disposables.clear();
    }

    /**
     * @return The span count to use in the list, the list type always uses one column and other types use two on tablet layouts
     */
    public int getSpanCount() {
        // For example, "tile" on a tablet gives 2, while "list" anywhere, or any type on a phone,
        // gives 1.
        int spanCount = "list".equals(listType) || !Util.isTabletLayout() ? 1 : 2;
        return spanCount;
    }

    public String getListType() {
        return listType;
    }

    protected void loadFlat(Flowable<EventDTO> source) {
        MEGEventListView view = getView();
        if (view != null) {
            // CompositeDisposable.remove also disposes, so the previous load stops before this one
            // starts.
            disposables.remove(loadDisposable);
            // The indexer is set first, so the emptied content passed next also resets it.
            view.setSectionIndexer(createIndexer());
            view.showContent(new ArrayList<>());
            // Loading is only scheduled here; it appears after the view's delay unless rows come
            // first.
            view.showLoading();
            // Rows arrive in batches of up to 10, so 23 events come as 10, 10 and 3. An empty
            // source still emits one empty batch, then completion calls hideLoading, which shows
            // the empty state when no rows arrived.
            loadDisposable = source.map((Function<EventDTO, MEGViewModel>) viewModelFactory::createEventViewModel).buffer(10).defaultIfEmpty(new ArrayList<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onItems, this::onError, this::hideLoading);
            disposables.add(loadDisposable);
        }
    }

    protected void loadGrouped(Flowable<GroupedFlowable<EventGroup, EventDTO>> source) {
        MEGEventListView view = getView();
        if (view != null) {
            disposables.remove(loadDisposable);
            view.setSectionIndexer(createIndexer());
            view.showContent(new ArrayList<>());
            view.showLoading();
            // concatMap keeps the groups in source order, with each group's rows kept together
            // under its header.
            loadDisposable = source.concatMap(flowable -> mapGroup(flowable)).buffer(10).defaultIfEmpty(new ArrayList<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onItems, this::onError, this::hideLoading);
            disposables.add(loadDisposable);
        }
    }

    public void hideLoading() {
        MEGEventListView view = getView();
        if (view != null) {
            view.hideLoading();
        }
    }

    public void onItems(List<MEGViewModel> moreItems) {
        MEGEventListView view = getView();
        if (view != null) {
            if (moreItems.isEmpty()) {
                // An empty batch replaces the content with an empty list instead of appending.
                view.showContent(moreItems);
            } else {
                view.appendItems(moreItems);
            }
        }
    }

    public void onError(Throwable error) {
        MEGEventListView view = getView();
        if (view != null) {
            view.showError(error);
        }
        // Logged whether or not a view is attached.
        Log.verbose("MEGEventListPresenter", error.getMessage());
        // Lets the view fall back to the empty state when nothing was loaded.
        hideLoading();
    }

    /**
     * Create the section indexer to use, the default fast scrollbar is only displayed if this does not return null
     */
    public MutableSectionIndexer<List<MEGViewModel>> createIndexer() {
        return null;
    }
}
