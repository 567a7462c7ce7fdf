/*
 * Builds the search tab list from the nav's configured search tabs JSON and hands it to the
 * adapter, tab strip and view pager. The constructor reads the array once. setupTabs parses each
 * entry and keeps only tabs that meet all of these: the path is /search_results, there are no
 * nested tabs, the title is non-empty, and the product's results factory yields a fragment for it.
 * It then installs the kept tabs and selects the initial one. It must run after the adapter is on
 * the pager and the strip is bound to it, since it notifies the strip and sets the current item.
 */
package com.pritelor.screen.search;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.model.Product;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for configured search tabs.
 */
public class SearchTabsController {

  /**
   * Read from the nav once at construction; setupTabs calls length() on it directly, so it is
   * expected to be non-null.
   */
  private JSONArray tabsJson;

  public SearchTabsController(final Nav nav) {
    tabsJson = nav.getSearchTabs();
  }

  /**
   * Setup the given tab strip and tab adapters with the configured tabs.
   *
   * @param tabsAdapter the tabs adapter
   * @param viewPager the view pager
   * @param tabStrip the tab strip
   */
  public void setupTabs(final SearchTabsAdapter tabsAdapter, final ViewPager viewPager, final PagerSlidingTabStrip tabStrip) {
    List<Nav> navs = new ArrayList<>();
    // Counts kept tabs only and defaults to the first. If entries 0 (dropped) and 1 (selected) are
    // read, this ends at 0. If several kept tabs are marked selected, the last one wins.
    int initialTabIndex = 0;
    for (int i = 0; i < tabsJson.length(); i++) {
      try {
        JSONObject tabJson = tabsJson.getJSONObject(i);
        // getString throws JSONException when "url" is missing, and the catch below then skips
        // only this entry.
        String theUrl = tabJson.getString("url");
        // A null fallback lets a missing title keep whatever title the nav itself carries.
        String title = tabJson.optString("title", null);
        boolean isInitial = tabJson.optBoolean("selected");
        Nav tab = new Nav(Uri.parse(theUrl));

        if (!"/search_results".equals(tab.getPath())) {
          Log.verbose("SearchTabsController", "Only /search_results are allowed as tabs within search.");
          continue;
        }

        if (tab.hasSearchTabs() || tab.hasTabs()) {
          Log.verbose("SearchTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
          continue;
        }

        if (title != null) {
          tab.setTitle(title);
        }

        // Only add valid tabs
        if (Util.isNotEmpty(tab.getTitle()) && Product.getInstance().createSearchResultsFragmentFactory().createFragment(tab) != null) {
          navs.add(tab);
          if (isInitial) {
            // Index into navs, so it matches the adapter position of the tab.
            initialTabIndex = navs.size() - 1;
          }
        }
      }
      catch (JSONException jsonException) {
        Log.verbose("SearchTabsController", "Invalid Json for tab: " + tabsJson.optString(i));
      }
    }
    tabsAdapter.setNavs(navs);
    tabStrip.notifyDataSetChanged();

    // Runs after setNavs so the pager already has the new count; with no kept tabs it asks for
    // index 0 of an empty pager.
    viewPager.setCurrentItem(initialTabIndex);
  }
}
