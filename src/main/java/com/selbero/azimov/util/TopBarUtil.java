package com.selbero.azimov.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

/**
 * Util class to apply themes and styles to the top bar
 *
 *
 */
public class TopBarUtil {
    /**
     * Finds the top bar of an item
     *
     * @param contentView to search up in
     * @return top bar view, or null if not found
     */
    private static View findTopBar(ViewGroup contentView) {
        if (contentView != null) {
            // The top bar is looked up from the parent, so it can be a sibling of the content view
            // rather than a child.
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewGroup) {
                return ((ViewGroup) parent).findViewById(R.id.e5);
            }
        }

        // Also null when contentView is null or its parent is not a ViewGroup.
        return null;
    }

    /**
     * Apply the global theme to the top bar and the content view
     *
     * @param contentView the content view whose parent holds the top bar
     */
    public static void applyTopBarTheme(ViewGroup contentView) {
        View topBar = findTopBar(contentView);

        // A missing top bar skips only its background; the content view is still themed.
        if (topBar != null) {
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.forResource(R.color.K1);
            Reflect.setBackground(topBar, builder.build());
        }

        Theme.DrawableBuilder builder = Theme.DrawableBuilder.forResource(R.color.I1);
        Reflect.setBackground(contentView, builder.build());
    }
}
