package com.pritelor.multievent.view;

import androidx.fragment.app.Fragment;

/**
 * The tabs of the multi-event guide: each tab is an event list fragment with a title.
 */
public interface EventListTabFactory {
    int getTabCount();

    String getTabTitle(int position);

    Fragment createTab(int position);
}
