/*
 * Hosts a ViewPager of child fragments under a tab strip, with the tabs defined by a controller
 * built from the navigation entry. onCreate keeps the instance across configuration changes and
 * creates the controller. onViewCreated wires a new adapter on the child fragment manager to the
 * pager and the strip, then lets the controller add the tabs. Back presses and placement changes
 * are passed down to the child fragments.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.GenericTabsAdapter;
import com.selbero.azimov.controllers.GenericTabsController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Fragment for generic tabs
 * 
 */
public class GenericTabs_Fragment extends AzimovFragmentImpl {

    /**
     * Stays null when there is no Nav, and the pager then has no tabs.
     */
    private GenericTabsController tabsController = null;
    
    // tabs adapter
    private GenericTabsAdapter tabsAdapter;
    

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps tabsController across rotation, while the view and adapter
        // are rebuilt in onViewCreated.
        setRetainInstance(true);
        Nav nav = getNav();
        if (nav != null) {
            this.tabsController = new GenericTabsController(nav);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                        R.layout.generic_tabs,
                        container, false);
    }


    /**
     * Back pressed handling, we send this to the current page
     */
    @Override
    public boolean onBackPressed() {
        // tabsAdapter is set in onViewCreated. The current page's answer is returned as it is, and
        // only a missing or non-AzimovFragment page falls back to the default handling.
        Fragment fragment = tabsAdapter.getCurrentFragment();
        if ((fragment != null) && (fragment instanceof AzimovFragment)) {
           return ((AzimovFragment) fragment).onBackPressed();
        }

        return super.onBackPressed();
    }





    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = view.findViewById(R.id.view_pager);
        PagerSlidingTabStrip tabStrip = view.findViewById(R.id.tab_strip);

        // The child fragment manager ties the pages to this fragment's lifecycle.
        tabsAdapter = new GenericTabsAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabsAdapter);

        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        PagerStripUtil.setupTabStrip(tabStrip);

        // add all of the tabs
        if(tabsController != null) {
            tabsController.setupTabs(tabsAdapter, viewPager, tabStrip);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPlacementChanged(FragmentPlacement placement) {
        super.onPlacementChanged(placement);

        // pass the placement on to every child fragment
        for (Fragment f : getChildFragmentManager().getFragments()) {
            // Only children that are AzimovFragment receive the new placement.
            if (f instanceof AzimovFragment) {
                ((AzimovFragment) f).onPlacementChanged(placement);
            }
        }
    }
}
