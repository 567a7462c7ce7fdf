/*
 * The contract the list presenter drives: on top of the load, content and error calls, it adds
 * setting an indexer, appending batches, leaving the loading state and reaching the hosting
 * activity.
 */
package com.pritelor.multievent.view.list;

import android.app.Activity;

import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.core.view.list.MutableSectionIndexer;
import com.pritelor.multievent.view.MEGViewModel;

import java.util.List;

public interface MEGEventListView extends IMvpLceView<List<MEGViewModel>> {
    void setSectionIndexer(MutableSectionIndexer<List<MEGViewModel>> indexer);

    void appendItems(List<MEGViewModel> moreItems);

    void hideLoading();

    Activity getActivity();
}
