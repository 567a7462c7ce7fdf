package com.selbero.azimov.util;

import android.view.View;

import com.selbero.azimov.view.BottomBarView;

/**
 * Utility for finding a {@link BottomBarView} inside a view by its ID.
 */
public class BottomBarUtil {

    public static BottomBarView findBottomBar(final View view, int bottom_bar_id) {
        // Returns null when the view is null, the ID is absent, or the found view is not a
        // BottomBarView.
        if (view != null) {
            View b = view.findViewById(bottom_bar_id);
            if (b instanceof BottomBarView) {
                return (BottomBarView) b;
            }
        }
        return null;
    }
}
