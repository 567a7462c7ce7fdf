package com.pritelor.multievent.view.sort;

import android.app.Activity;
import android.os.Bundle;

import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.domain.EventSort;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Sort presenter.
 *
 */
@Deprecated
public class MEGSortPresenter extends MvpPresenter<SortView> {

    /**
     * Listener for sort selection events.
     *
     */
    public interface OnSortSelectedListener {
        void onSortChanged(EventSort eventSort);
    }

    /**
     * Listeners are held weakly, so any listener nothing else references is collected and then
     * skipped. Cleared references stay in the list, and adding the same listener twice notifies it
     * twice.
     */
    private final List<WeakReference<OnSortSelectedListener>> listeners = new ArrayList<>();
    private final MEGSemantics semantics;
    private final MEGSort defaultSort;

    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private MEGSort selectedSort;
    private CompositeDisposable disposables = new CompositeDisposable();

    public MEGSortPresenter(final MEGComponent megComponent) {
        semantics = megComponent.getSemantics();
        defaultSort = new MEGSort(0, semantics.getLabelOne());
    }

    /**
     * Notifies all current listeners.
     *
     * @param eventSort the event sort.
     */
    private void notifyListeners(EventSort eventSort) {
        for (WeakReference<OnSortSelectedListener> ref : listeners) {
            final OnSortSelectedListener listener = ref.get();
            if (listener != null) {
                listener.onSortChanged(eventSort);
            }
        }
    }

    /**
     * Applies the sort.
     *
     * @param sort the sort.
     */
    private void applySort(MEGSort sort) {
        updateViewSelection(sort);

        // toEventSortId always returns 0, so every sort yields an EventSort with id 0.
        final EventSort eventSort = new EventSort(toEventSortId(sort.getSortOrder()));
        notifyListeners(eventSort);
    }

    /**
     * Restores the default sort.
     */
    private void restoreDefaultSort() {
        final MEGSort defaultSort = this.defaultSort;
        final SortView sortView = getView();
        if (sortView != null) {
            // Set the view selection here because selectSort returns early when the default is
            // already selected.
            sortView.setSelected(defaultSort);
        }
        selectSort(defaultSort);
    }

    /**
     * Update the selection of the sort view based on the sort type.
     */
    private void updateViewSelection(MEGSort sort) {
        final SortView sortView = getView();
        if (sortView != null) {
            sortView.setSelected(sort);
        }
    }

    /**
     * Converts the sort id to event sort id.
     *
     * @param sortId the sort id.
     * @return the event sort id, always 0.
     */
    private int toEventSortId(int sortId) {
        return 0;
    }

    /**
     * Adds the sort selected listener.
     *
     * @param listener the listener.
     */
    public void addSortListener(OnSortSelectedListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Attaches the reference to activity to this presenter.
     * This sets the presenter to intialise sorting.
     *
     * @param activityRef the activity reference.
     */
    public void attachActivity(Activity activityRef) {
        this.activityRef = new WeakReference<>(activityRef);
        // Attaching the activity applies the default sort. Listeners are notified here unless the
        // default is already selected.
        restoreDefaultSort();
    }

    @Override
    public void attachView(SortView view) {
        super.attachView(view);
        // An empty list makes MEGSortView hide itself and drop its children.
        view.setSorts(new ArrayList<MEGSort>());
        view.setPresenter(MEGSortPresenter.this);
    }

    public void release() {
        activityRef.clear();
        disposables.clear();
    }

    public void restoreState(Bundle savedInstanceState) {

    }

    public void saveState(Bundle outState) {
        // selectedSort stays null until the first selection, so a null parcelable can be stored.
        outState.putParcelable("current_sort", selectedSort);
    }

    /**
     * Selects the sort.
     *
     * @param sort the sort.
     */
    /*package*/
    void selectSort(final MEGSort sort) {
        // Null or equal sorts are ignored, so clicking the current sort again does not re-notify
        // listeners.
        if (sort == null || sort.equals(selectedSort)) {
            return;
        }

        disposables.clear();
        selectedSort = sort;
        applySort(sort);
    }
}
