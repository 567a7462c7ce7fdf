package com.selbero.azimov.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selbero.azimov.pojo.Nav;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab adapter creating one fragment per nav
 */
public class GenericTabsAdapter extends FragmentPagerAdapter {

    /**
     * The navs
     */
    private List<Nav> navItems = new ArrayList<>();


    // Store the current fragment
    private Fragment currentFragment = null;

    /**
     * Create the tabs adapter with a given fragment manager
     */
    public GenericTabsAdapter(FragmentManager fm) {
        // Only the current page's fragment is resumed; the others stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Set the navs which will be populated in each tab
     *
     * @param navs the navs to set
     */
    public void setNavs(List<Nav> navs) {
        if (null != navs) {
            // The caller's list is kept by reference, not copied. Passing null clears the current
            // list in place, which empties a list passed in earlier.
            navItems = navs;
        } else {
            navItems.clear();
        }
        // Needed after either branch so the pager re-reads getCount.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return navItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Nav item = navItems.get(position);
        // A null entry gives an empty title, and getItem returns null for it.
        return item != null ? item.getTitle() : "";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        Fragment f = (Fragment) object;
        // Tracks the primary page. It is null until the pager first sets one.
        if (f != currentFragment) {
            currentFragment = f;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Nav item = navItems.get(position);
        return item != null ? item.createFragment() : null;
    }

    /**
     * Get the current fragment
     *
     * @return fragment
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

}
