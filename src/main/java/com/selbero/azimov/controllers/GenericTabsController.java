package com.selbero.azimov.controllers;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.adapter.GenericTabsAdapter;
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
 * Basic controller for tabs
 */
public class GenericTabsController {

    // The JSON
    private JSONArray tabsJson;

    // Source Tag
    private static final String TAG = "GenericTabsController";

    /**
     * Constructor.
     *
     * @param nav The root nav that defines the tabs to be shown.
     */
    public GenericTabsController(final Nav nav) {
        tabsJson = nav.getTabs();
    }

    /**
     * Sets up the configured tabs in the passed in viewPager and tabsView.
     *
     * @param adapter   The adapter that receives the tab navs.
     * @param viewPager The root view pager that these tabs will be injected in to.
     * @param tabs      The root tabs that will be setup.
     */
    public void setupTabs(final GenericTabsAdapter adapter, final ViewPager viewPager, final PagerSlidingTabStrip tabs) {

        // Variables
        JSONObject current;
        String url, title;
        boolean isDefault;

        // Prepare result
        final List<Nav> navsResult = new ArrayList<>();

        // Config
        int defaultTab = 0;

        // Create the tab navs
        for (int i = 0; i < tabsJson.length(); i++) {
            try {
                current = tabsJson.getJSONObject(i);
                // A missing url makes getString throw, so that entry is logged and skipped. A
                // missing title leaves title null, and the Nav keeps its own title.
                url = current.getString("url");
                title = current.optString("title", null);
                // An absent "selected" reads as false.
                isDefault = current.optBoolean("selected");

                // Create
                final Nav nav = new Nav(Uri.parse(url));

                // Can't go recursive
                if (nav.hasTabs()) {
                    // A nested tabs entry is dropped, not added to the adapter.
                    Log.error(TAG, "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
                } else {
                    // Set title
                    if (title != null) {
                        nav.setTitle(title);
                    }

                    // Valid?
                    if (Util.isNotEmpty(nav.getTitle()) && nav.createFragment() != null) {
                        // A tab is kept only if it has a non-empty title and createFragment
                        // returns non-null. createFragment is called here just for this check.
                        navsResult.add(nav);
                        if (isDefault) {
                            // The default index counts only kept tabs, so skipped entries do not
                            // shift it. If several tabs are selected the last kept one wins; if
                            // none are, the first tab is shown.
                            defaultTab = navsResult.size() - 1;
                        }
                    }
                }
            } catch (JSONException ex) {
                Log.verbose(TAG, "Invalid Json for tab: " + tabsJson.optString(i));
            }
        }

        // Add navs to the adapter
        adapter.setNavs(navsResult);

        // Update tabs view
        tabs.refreshTabs();

        // Select the default tab
        viewPager.setCurrentItem(defaultTab);
    }
}
