/*
 * Shows venue categories as a browsable list and adds a map action to the action bar. The base
 * class drives the list through the hooks overridden here: the loader, the detail and filter
 * classes, the placeholder image and the category type. onResume records a screen view each time
 * the fragment comes back.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.fragments.analytics.VenueListScreenView;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

/**
 * Fragment that displays a hierarchical list of venue categories
 */
public class VenueCategoryList_Fragment extends AbsCategoryList_F {



    @Override
    protected Class<?> getDetailClass()
    {
        // Picking a category opens VenueList_Fragment as its detail screen.
        return VenueList_Fragment.class;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The map item is added after the base class has built its menu, so it comes after those
        // items.
        addMapMenuItem(menu);
    }

    /**
     * Show map menu item
     * @param menu the options menu
     */
    protected void addMapMenuItem(Menu menu) {
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_map);
        Theme.applyTint(getContext(), d, R.color.actionbar_icon_tint);
        MenuItem item = menu.add(SEMANTICS.actionbarVenueMapText()).setIcon(d)
            .setOnMenuItemClickListener((mi) -> {
                        // Returning false leaves the click unconsumed after opening the map route.
                        ReplaceInfoUtil.openNav(new Nav("/map"));
                        return false;
                    }
            );
        // The config decides whether the label is shown next to the icon; the item is always kept
        // in the action bar.
        if(CONFIG.isActionbarShowVenueMapText()) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    protected void trackScreenView() {
        // Tracking is skipped while there is no navigation or the fragment is not attached.
        if(getNav() != null && getContext() != null) {
            ScreenViewUtil.trackScreenView(new VenueListScreenView(getNav()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }



    @Override
    protected Class<?> getFilterClass() {
        // The filter key is this fragment's own class.
        return getClass();
    }

    @Override
    protected SqlCursorLoader createLoader(long topCategory, long selected, String filteredCategories, boolean removeEmpty) {
        // topCategory is not passed on: the cursor depends only on the selected category, the
        // filtered-category string and the removeEmpty flag.
        return VenueCategory.createCursorLoader(getActivity(), selected, filteredCategories, removeEmpty);
    }



    @Override
    protected Drawable getPlaceholderDrawable() {
        return ViewUtil.getPlaceholderDrawable(getContext(), ViewUtil.PLACEHOLDER_TYPE.VENUE);
    }

    @Override
    protected String getCategoryType()
    {
        // This string names the category kind to the base class.
        return "venue_category";
    }

}
