package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public abstract class AbsTabsPager_F extends AzimovFragmentImpl implements
  ViewPager.OnPageChangeListener {

  // tab indicator strip
  protected PagerSlidingTabStrip tabStrip;
  // pager
  protected ViewPager pager;
  // pager adapter
  protected PagerAdapter pagerAdapter;

  public static String makeSwitcherTag(final int viewId, final int tabIndex) {
    // Builds the tag format FragmentPagerAdapter gives its pages. For example, view id 7 and tab 2
    // give "android:switcher:7:2".
    return "android:switcher:" + viewId + ":" + tabIndex;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With a null root, the layout's own root layout params are not applied.
    return inflater.inflate(R.layout.tabs_pager, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initPager(view);
  }

  public Fragment getCurrentFragment() {
    return getFragment(pager.getCurrentItem());
  }

  public Fragment getFragment(final int tabIndex) {
    Fragment fragment = null;

    // A state adapter returns its existing page or creates it. Otherwise the page is found by its
    // tag, which gives null if that page has not been created yet.
    if (pagerAdapter instanceof FragmentStatePagerAdapter) {
      // get fragment from adapter
      fragment = (Fragment) pagerAdapter.instantiateItem(pager, tabIndex);
    } else {
      // get fragment from FragmentManager
      final FragmentManager fm = getChildFragmentManager();

      final String tag = makeSwitcherTag(pager.getId(), tabIndex);
      fragment = fm.findFragmentByTag(tag);
    }

    return fragment;
  }

  /**
   * Initialises the pager adapter onto the viewpager.
   */
  protected void initPager(final View view) {
    // create adapter
    pagerAdapter = createPagerAdapter();

    // get the view pager
    pager = view.findViewById(R.id.instructor_events_pager);

    // attach adapter
    pager.setAdapter(pagerAdapter);

    // get tab strip
    tabStrip = getView().findViewById(R.id.tabs);

    PagerStripUtil.setupTabStrip(tabStrip);

    // bind the tabs to the ViewPager
    tabStrip.setViewPager(pager);
    // The page listener is set after the strip is bound to the pager.
    tabStrip.setOnPageChangeListener(this);

    // if there is a specific tab index, try to navigate to it
    if (getArguments() != null && getArguments().containsKey("KEY_SELECTED_TAB_POSITION")) {
      final int selectedTabPosition =
        getArguments().getInt("KEY_SELECTED_TAB_POSITION", 0);
      pager.setCurrentItem(selectedTabPosition);
    }

    // select the tab requested by the nav, if any
    final Nav nav = getNav();
    if (nav != null) {
      final int tabIndex = nav.getSelectedTabIndex();
      if (tabIndex > -1) {
        pager.setCurrentItem(tabIndex);
      }
    }

    // check how many pages are in the pager adapter
    // and determine if we really need the tab strip
    if (pagerAdapter.getCount() > 1) {
      tabStrip.setVisibility(View.VISIBLE);
    } else {
      tabStrip.setVisibility(View.GONE);
    }

    // adjust how the tabs behave
    tabStrip.setShouldExpand(true);
  }

  protected abstract PagerAdapter createPagerAdapter();

  /**
   * Empty implementation
   */
  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Empty implementation
   */
  @Override
  public void onPageSelected(int index) {

  }

  /**
   * Empty implementation
   */
  @Override
  public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

  }
}
