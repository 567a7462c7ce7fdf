package com.selbero.azimov.model.tile;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.interfaces.ProfileTile;

/**
 * Interface for tiles with an associated badge
 */
public interface BadgeTile extends ProfileTile {
    /**
     * Gets the badge drawable associated with this tile
     * @return the drawable
     */
    Drawable getBadgeDrawable();

    /**
     * Gets the text shown on the badge (e.g. a count)
     * @param context the context
     * @return the badge text
     */
    String getBadgeText(Context context);
}
