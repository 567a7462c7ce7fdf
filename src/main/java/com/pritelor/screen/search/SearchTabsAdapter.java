package com.pritelor.screen.search;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pritelor.screen.search.results.SearchResultsFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for configured search tabs.
 */
public class SearchTabsAdapter extends FragmentPagerAdapter {

  // Listener for changes within the adapter
  public interface AdapterListener {
    void onTabsReady();
  }

  private final FragmentManager fragmentManager;

  private AdapterListener adapterListener;

  private List<Nav> navs = new ArrayList<>();

  /**
   * Maps a page position to the tag the fragment manager gave that page's fragment.
   * getResultsFragment uses it to find the fragment again.
   */
  private final SparseArray<String> fragmentTags = new SparseArray<String>();

  private boolean listenerNotified = false;

  /**
   * Create instance
   */
  @SuppressWarnings("deprecation")
  public SearchTabsAdapter(@NonNull final FragmentManager fm) {
    // With this behavior only the current page's fragment is resumed. The neighbouring pages that
    // the pager keeps alive stay started but not resumed.
    super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    fragmentManager = fm;
  }

  /**
   * Get nav at index, or null when out of range.
   */
  public Nav getNav(int position) {
    return position < 0 || position >= navs.size() ? null : navs.get(position);
  }

  /**
   * Set listener for changes within the adapter
   */
  public void setAdapterListener(@Nullable final AdapterListener listener) {
    adapterListener = listener;
  }

  /**
   * Set navs/tabs for this adapter.
   */
  public void setNavs(@Nullable final List<Nav> targets) {
    // A non-null list is held by reference, not copied. Null clears whatever list is currently
    // held.
    if (targets != null) {
      navs = targets;
    } else {
      navs.clear();
    }
    notifyDataSetChanged();
  }

  @Override
  public void startUpdate(ViewGroup container) {
    super.startUpdate(container);

    // Notify the listener only on the first update
    if (!listenerNotified) {
      listenerNotified = true;
      if (adapterListener != null) {
        adapterListener.onTabsReady();
      }
    }
  }

  @Override
  public int getCount() {
    return navs.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    Nav nav = getNav(position);
    return nav != null ? nav.getTitle() : "";
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
    // The tag is recorded on every instantiation, including when super hands back an existing
    // fragment, so lookups by position stay current.
    Fragment fragment = (Fragment)super.instantiateItem(container, position);
    if (fragment != null) {
      fragmentTags.put(position, fragment.getTag());
    }
    return fragment;
  }

  @Override
  public Fragment getItem(int position) {
    Nav nav = getNav(position);
    // Any nav whose fragment is not a SearchResultsFragment produces an empty placeholder fragment.
    Fragment fragment = nav != null ? nav.createFragment() : null;

    // Only search results
    return fragment instanceof SearchResultsFragment ? fragment : new Fragment();
  }

  /**
   * Get the search results fragment at position with its initial search suppressed. Will return null if not valid.
   */
  @Nullable
  public SearchResultsFragment getResultsFragment(int position) {
    // Positions that were never instantiated have no tag and give null. Suppression is set before
    // returning, so the fragment does not also run its nav's own query on top of the text sent
    // from the search view.
    String fragmentTag = fragmentTags.get(position);
    if (Util.isNotEmpty(fragmentTag)) {
      Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
      if (fragment instanceof SearchResultsFragment) {
        SearchResultsFragment resultsFragment = (SearchResultsFragment)fragment;
        resultsFragment.setSuppressInitialSearch(true);
        return resultsFragment;
      }
    }
    return null;
  }
}
