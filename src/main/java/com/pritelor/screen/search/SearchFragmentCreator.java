package com.pritelor.screen.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.fragments.Search_Activity_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

/**
 * Creates a search tab fragment or legacy, depending on whether or not legacy search is enabled for this app.
 */
public class SearchFragmentCreator implements Nav.FragmentCreator {

  @Override
  public Fragment create(Nav nav) {
    // Both branches get the same nav arguments below, so either fragment class can read the nav
    // back. The legacy flag only picks the class.
    Fragment fragment = CONFIG.isSearchLegacyEnabled() ? new Search_Activity_Fragment() : new SearchTabs_Fragment();
    final Bundle args = new Bundle();
    NavUtil.putNav(nav, args);
    fragment.setArguments(args);
    return fragment;
  }
}
