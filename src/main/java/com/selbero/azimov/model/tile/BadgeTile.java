package com.selbero.azimov.model.tile;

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
}
