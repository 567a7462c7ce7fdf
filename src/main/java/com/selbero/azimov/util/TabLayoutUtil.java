package com.selbero.azimov.util;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * Helper util
 */
public class TabLayoutUtil {

    /**
     * Checks whether the tabs are wider than the layout
     *
     * @param tabLayout
     * @return true if tabs are overflowing
     */
    public static boolean isOverflowing(TabLayout tabLayout) {
        View childAt = tabLayout.getChildAt(0);
        // Overflowing when the first child plus its left and right padding is wider than the
        // layout; no child means false. Example: width 300, child 280 with 16 padding each side
        // gives 312, so true.
        return childAt != null && tabLayout.getWidth() < childAt.getWidth() + childAt.getPaddingLeft()
                + childAt.getPaddingRight();
    }

}
