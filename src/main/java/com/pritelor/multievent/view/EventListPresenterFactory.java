package com.pritelor.multievent.view;

import android.os.Bundle;

import com.pritelor.multievent.view.list.MEGSortEventListPresenter;

/**
 * Picks the list presenter from the list fragment's arguments ("list_type").
 */
public interface EventListPresenterFactory {
    MEGSortEventListPresenter create(Bundle savedInstanceState);
}
