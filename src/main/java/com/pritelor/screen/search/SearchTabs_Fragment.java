/*
 * Hosts a pager of search result tabs driven by a toolbar SearchView. The query lives in
 * searchText, which is restored from saved state or taken from the nav. It reaches the current
 * tab's results fragment through handler message 1, which is removed and requeued on every
 * request, so only the newest search runs. Typing waits the configured delay, while submits,
 * restored queries and tab selections search at once. onCreate builds the controller,
 * onViewCreated wires the adapter, pager and strip and lets the controller fill the tabs, and the
 * adapter's first update triggers a search on the selected tab.
 */
package com.pritelor.screen.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.screen.search.results.SearchResultsFragment;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.List;

/**
 * Tab support for search.
 */
public class SearchTabs_Fragment extends AzimovFragmentImpl implements ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener, SearchTabsAdapter.AdapterListener {

  /**
   * Bundle key under which searchText survives fragment recreation.
   */
  private final String searchTextKey = SearchTabs_Fragment.class.getName() + ".EXTRA_SEARCH_TEXT";

  protected ViewPager viewPager;

  protected PagerSlidingTabStrip tabStrip;

  protected String searchText = "";

  protected SearchView searchView;

  protected SearchTabsAdapter tabsAdapter;

  protected SearchTabsController tabsController;

  // Use a handler to delay sending search queries
  // to the search results which are yielded as
  // editing occurs
  @SuppressLint("HandlerLeak")
  protected final Handler handler = new Handler(Looper.myLooper()) {
    @Override
    public void handleMessage(final Message msg) {
      // Message 1 is the only kind sent. It reads searchText when handled, not when queued, so a
      // delayed message uses the newest text.
      switch (msg.what) {
        case 1:
          // The adapter lookup also sets the fragment's suppress flag, so it skips its own
          // nav-based initial search.
          SearchResultsFragment resultsFragment = tabsAdapter.getResultsFragment(viewPager.getCurrentItem());
          if (resultsFragment != null) {
            String text = searchText;
            // Text shorter than the configured minimum is sent as "". With a minimum of 3, "ab"
            // clears the results instead of searching.
            if (text == null || text.length() < CONFIG.getSearchMinimumCharacterLength()) {
              text = "";
            }
            resultsFragment.applySearchText(text);
          }
          break;
      }
    }
  };

  /**
   * Every schedule call starts here, so at most one message 1 is pending at a time.
   */
  protected void cancelPendingSearch() {
    handler.removeMessages(1);
  }

  protected void scheduleSearch() {
    cancelPendingSearch();
    handler.sendEmptyMessage(1);
  }

  protected void scheduleSearchDelayed(long millis) {
    cancelPendingSearch();
    handler.sendEmptyMessageDelayed(1, millis);
  }

  /**
   * Deferred with post so it runs on a later pass of the main loop; null or empty queries are
   * skipped.
   */
  protected void restoreQuery(final String query) {
    if (searchView != null && Util.isNotEmpty(query)) {
      searchView.post(() -> applyQuery(query));
    }
  }

  private void applyQuery(final String query) {
    // With the listener attached, setQuery still triggers onQueryTextChange, which queues a
    // delayed search; the scheduleSearch below replaces it with an immediate one.
    searchView.setQuery(query, false);
    searchView.setIconified(false);
    searchView.clearFocus(); // don't present keyboard
    scheduleSearch();
  }

  @Override
  public boolean onQueryTextSubmit(final String query) {
    searchText = query;
    scheduleSearch();
    // Returning false leaves the SearchView's own submit handling in place.
    return false;
  }

  @Override
  public boolean onQueryTextChange(final String query) {
    searchText = query;
    // The configured delay is in seconds: 0.5 becomes 500 ms. Each keystroke restarts the wait.
    scheduleSearchDelayed((long)(CONFIG.getSearchAutomaticExecutionDelay() * 1000));
    return true;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    Nav nav = getNav();
    // Without a nav, a bare /search nav is used so the controller still has a nav to read tabs
    // from.
    if (nav == null) {
      nav = new Nav("/search");
    }
    tabsController = new SearchTabsController(nav);
    // Saved text takes priority over the nav query after recreation. A null nav query is treated
    // as "" when the handler runs.
    if (savedInstanceState != null) {
      searchText = savedInstanceState.getString(searchTextKey, searchText);
    } else {
      searchText = nav.getSearchQuery();
    }
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    MenuItem searchViewItem = menu.findItem(R.id.action_search);
    if (searchViewItem != null) {
      searchView = (SearchView)searchViewItem.getActionView();
      if (searchView != null) {
        searchView.setSearchableInfo(null);
        searchView.setOnQueryTextListener(this);

        // Support query restoration
        if (Util.isNotEmpty(searchText)) {
          restoreQuery(searchText);
        }
      }

    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_search_tabs, container, false);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Cancel pending searches
    cancelPendingSearch();
    if (searchView != null) {
      // Remove any listener re-references
      searchView.setOnQueryTextListener(null);
    }
  }

  @Override
  public boolean onBackPressed() {
    // Back goes to the current tab's results fragment first; getResultsFragment also sets that
    // fragment's suppress flag.
    AzimovFragment visible = tabsAdapter.getResultsFragment(viewPager.getCurrentItem());
    return visible != null ? visible.onBackPressed() : super.onBackPressed();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Support query restoration
    if (searchView != null) {
      // Re-attaches the listener that the onPause override clears, then re-applies the query.
      searchView.setOnQueryTextListener(this);
      // If the menu is not created yet, searchView is null here, and onCreateOptionsMenu performs
      // the restore instead.
      restoreQuery(searchText);
    }
  }

  @Override
  public void onPageSelected(final int position) {
    // Initiate the search once the appropriate tab has been selected
    SearchResultsFragment fragment = tabsAdapter.getResultsFragment(position);
    // Placeholder tabs, and positions whose fragment is not yet instantiated, resolve to null and
    // start no search.
    if (fragment != null) {
      scheduleSearch();
    }
  }

  @Override
  public void onPageScrollStateChanged(final int state) {

  }

  @Override
  public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back in onCreate so the query survives recreation.
    outState.putString(searchTextKey, searchText);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Pager and tabs
    viewPager = view.findViewById(R.id.view_pager);
    tabStrip = view.findViewById(R.id.tab_strip);

    // Uses the child manager so tab fragments belong to this fragment; getResultsFragment looks
    // their tags up in the same manager.
    tabsAdapter = new SearchTabsAdapter(getChildFragmentManager());
    tabsAdapter.setAdapterListener(this);
    viewPager.setAdapter(tabsAdapter);
    viewPager.addOnPageChangeListener(this);
    tabStrip.setViewPager(viewPager);
    tabStrip.setShouldExpand(true);
    PagerStripUtil.setupTabStrip(tabStrip);

    // Setup the initial tabs
    tabsController.setupTabs(tabsAdapter, viewPager, tabStrip);
  }

  @Override
  public void onPlacementChanged(final FragmentPlacement placement) {
    super.onPlacementChanged(placement);

    // Forwards the placement to every child AzimovFragment the manager holds, including tabs that
    // are off screen.
    FragmentManager fragmentManager = getChildFragmentManager();
    List<Fragment> fragments = fragmentManager.getFragments();
    for (Fragment fragment : fragments) {
      if (fragment instanceof AzimovFragment) {
        AzimovFragment azimovFragment = (AzimovFragment)fragment;
        azimovFragment.onPlacementChanged(placement);
      }
    }
  }

  @Override
  public void onTabsReady() {
    // Refresh the current tab on the next loop
    viewPager.post(() -> refreshCurrentTab());
  }

  /**
   * Runs the same search scheduling as a tab selection, for whichever tab is current once the
   * adapter has begun its first update.
   */
  private void refreshCurrentTab() {
    onPageSelected(viewPager.getCurrentItem());
  }
}
