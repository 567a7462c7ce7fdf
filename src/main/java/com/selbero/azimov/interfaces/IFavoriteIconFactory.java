package com.selbero.azimov.interfaces;

/**
 * Makes the icons of the favorite controls (the product creates the app's one).
 */
public interface IFavoriteIconFactory {
}
