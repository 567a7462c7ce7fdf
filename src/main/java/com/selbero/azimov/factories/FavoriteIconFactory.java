package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.IFavoriteIconFactory;

/**
 * The app's maker of the favorite controls' icons.
 */
public class FavoriteIconFactory implements IFavoriteIconFactory {
}
