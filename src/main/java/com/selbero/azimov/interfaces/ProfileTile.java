package com.selbero.azimov.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A tile of the "my profile" grid. The profile tile factory sets its height and its column span
 * from the tile's configuration.
 */
public interface ProfileTile {

    String getTitle();

    int getTitleColor();

    void setColor(int color);

    Drawable getDrawable();

    int getIconResId();

    void setBackgroundName(String bgName);

    void setRequiresLogin(boolean requiresLogin);

    int getHeight();

    void setHeight(int height);

    int getColumnSpan();

    void setColumnSpan(int columnSpan);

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
