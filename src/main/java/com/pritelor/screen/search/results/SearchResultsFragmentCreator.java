/*
 * Nav fragment creator for search result destinations. It asks the product's results factory for a
 * fragment, and when the result is a Fragment it stores the nav in the fragment's arguments so the
 * fragment can read its nav later. Otherwise it returns null, which happens, for example, with
 * paths other than /search_results or an attendee tab the API does not allow.
 */
package com.pritelor.screen.search.results;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.Product;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

/**
 * Creates search result fragment instances.
 */
public class SearchResultsFragmentCreator implements Nav.FragmentCreator {

  @Override
  public Fragment create(final Nav nav) {
    SearchResultsFragmentFactory searchResultsFragmentFactory = Product.getInstance().createSearchResultsFragmentFactory();
    SearchResultsFragment searchResultsFragment = searchResultsFragmentFactory.createFragment(nav);
    // The instanceof test also rejects a null result from the factory.
    if (searchResultsFragment instanceof Fragment) {
      Bundle args = new Bundle();
      NavUtil.putNav(nav, args);
      ((Fragment)searchResultsFragment).setArguments(args);
      return (Fragment)searchResultsFragment;
    }
    return null;
  }
}
