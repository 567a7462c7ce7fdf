package com.selbero.azimov.model.tile;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

/**
 * Base badge tile implementation.
 *
 * Badge drawables should match the name of the resource
 */
public abstract class AbsBadgeTile extends BaseTile implements BadgeTile {
    /**
     * Creates with the given title
     *  @param titleString
     */
    public AbsBadgeTile(final String titleString) {
        super(titleString);
    }

    /**
     * Gets the name of the badge drawable resource
     * @return the name of the resource
     */
    protected abstract String getBadgeResourceName();

    /**
     * getIdentifier returns 0 for an unknown name, which leads to the generic badge circle.
     * getBadgeResourceName() must match a drawable in the app package.
     */
    @Override
    public final Drawable getBadgeDrawable() {
        Drawable result = null;
        Context context = Controller.getInstance();
        final String packageName = context.getPackageName();
        final String resName = getBadgeResourceName();
        int resId = context.getResources().getIdentifier(resName, "drawable", packageName);
        /**
         * Check to see if the resource exists.
         */
        if (resId > 0) {
            result = context.getDrawable(resId);
        }
        // Try the generic image if one cannot be found for this tile
        if (result == null) {
            resId = R.drawable.my_profile_badge_circle;
            result = context.getDrawable(resId);
        }
        return result;
    }

    /**
     * Every badge tile shows a badge.
     */
    @Override public boolean showsBadge() {
        return true;
    }
}
