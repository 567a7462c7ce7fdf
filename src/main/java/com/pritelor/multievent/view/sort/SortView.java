package com.pritelor.multievent.view.sort;

import com.pritelor.core.interfaces.IMvpView;

import java.util.List;

/**
 * Sort view.
 *
 */
@Deprecated
public interface SortView extends IMvpView {

    /**
     * Sets the presenter to handle user interactions.
     *
     * @param presenter the presenter.
     */
    void setPresenter(MEGSortPresenter presenter);

    /**
     * Updates the current selection based on selected sort.
     *
     * @param sort the sort.
     */
    void setSelected(MEGSort sort);

    /**
     * Sets the sorts.
     *
     * @param sorts a list of sorts.
     */
    void setSorts(List<MEGSort> sorts);
}
