package com.pritelor.screen.search.results;

import com.selbero.azimov.interfaces.AzimovFragment;

/**
 * Block for search results.
 */
public interface SearchResultsFragment extends AzimovFragment {

  /**
   * Suppresses the initial nav search to allow controlling search via the search view.
   *
   * @param isEnabled true when suppressed
   */
  void setSuppressInitialSearch(final boolean isEnabled);

  /**
   * Applies the given text as a search query.
   *
   * @param searchText the search text to apply
   */
  void applySearchText(final String searchText);

}
