/*
 * Tab positions index LIST_TYPES, which also sets the tab count. Each tab is a new
 * MEGEventListFragment carrying its list type as an argument, and its title comes from the
 * semantics labels.
 */
package com.pritelor.multievent.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.multievent.MEGSemantics;
import com.pritelor.multievent.view.list.MEGEventListFragment;

/**
 * Two tabs: all events first, then the recently opened ones. DefaultEventListPresenterFactory
 * reads the "list_type" argument each tab is given.
 */
public class DefaultEventListTabFactory implements EventListTabFactory {
    /**
     * The order of this array is the tab order: position 0 is "list_all" and position 1 is
     * "list_recent".
     */
    private static final String[] LIST_TYPES = {"list_all", "list_recent"};

    private final MEGSemantics semantics;

    public DefaultEventListTabFactory(MEGSemantics semantics) {
        this.semantics = semantics;
    }

    @Override
    public int getTabCount() {
        return LIST_TYPES.length;
    }

    @Override
    public String getTabTitle(int position) {
        // Any position other than 0 gets label fourteen.
        return position == 0 ? semantics.getLabelThirteen() : semantics.getLabelFourteen();
    }

    @Override
    public Fragment createTab(int position) {
        Bundle arguments = new Bundle();
        // A position outside 0..1 throws ArrayIndexOutOfBoundsException here.
        arguments.putString("list_type", LIST_TYPES[position]);
        Fragment fragment = new MEGEventListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
