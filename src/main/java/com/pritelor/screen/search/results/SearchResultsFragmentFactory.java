package com.pritelor.screen.search.results;

import com.selbero.azimov.pojo.Nav;

/**
 * Fragment factory that can create fragments for search result tabs.
 */
public interface SearchResultsFragmentFactory {

  /**
   * Create a search results fragment with the given target. Should return null for unsupported destinations.
   *
   * @param target the target nav
   * @return the fragment or null if unsupported
   */
  SearchResultsFragment createFragment(final Nav target);
}
