package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.ProfileTile;

import java.util.List;

/**
 * Generates the profile tiles.
 *
 * {@link GenericProfileTileFactory}
 */
public interface ProfileTileFactory {

    /**
     * Gets the profile tiles
     *
     * @return the tiles
     */
    public List<ProfileTile> getProfileTiles();
}
