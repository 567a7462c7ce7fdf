/*
 * Always-available profile tile that opens the settings path with its own icon and background key.
 */
package com.selbero.azimov.model.tile;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;

/**
 * Tile that opens the settings
 */
public class SettingTile extends BaseTile {
    /**
     * Creates with the given title
     *
     * @param titleString
     */
    public SettingTile(final String titleString) {
        super(titleString);
    }

    @Override
    public int getIconResId() {
      return R.drawable.ic_my_profile_settings;
    }

    @Override public Nav getNav() {
        return new Nav("/settings");
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override protected String getBackgroundKey() {
        // BaseTile loads this key and falls back to the default profile drawable when nothing
        // matches.
        return "my_profile_settings_bg";
    }
}
