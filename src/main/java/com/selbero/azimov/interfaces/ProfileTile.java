package com.selbero.azimov.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A tile of the "my profile" grid. The profile tile factory sets its height (badge) and its column
 * span (count) from the tile's configuration.
 */
public interface ProfileTile {

    String getTitle();

    int getTitleColor();

    void setColor(int color);

    Drawable getDrawable();

    int getIconResId();

    void setBackgroundName(String bgName);

    void setRequiresLogin(boolean requiresLogin);

    int getBadge();

    void setBadge(int badge);

    int getCount();

    void setCount(int count);

    boolean showsBadge();

    View.OnClickListener getClickListener(FragmentActivity activity);

    /**
     * Whether the tile is shown for this app and user.
     */
    default boolean isAvailable(Context context) {
        return true;
    }

    /**
     * The id UI tests find the tile's view by.
     */
    default String getTestId() {
        return getTitle();
    }
}
