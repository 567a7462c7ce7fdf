package com.selbero.azimov.interfaces;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.view.FilterTabStrip;

/**
 * The schedule screen as seen by its controller: the day pager, its tabs, the month title and the
 * filter strip.
 */
public interface ScheduleView {

    FragmentActivity getActivity();

    LoaderManager getLoaderManager();

    ViewPager getViewPager();

    TabLayout getTabLayout();

    FilterTabStrip getTabStrip();

    TextView getTitleView();

    boolean isDualPane();

    void refreshOptionsMenu();

    /**
     * Shows that the schedule is being (re)loaded; nothing by default.
     */
    default void showLoading() {
    }

    /**
     * Whether the month title is shown in upper case; not by default.
     */
    default boolean isTitleUpperCase() {
        return false;
    }
}
