package com.selbero.azimov.enums;

/**
 * The favorite state of a data object.
 */
public enum FavoriteStatus {
    NOT_FAVORITED,
    FAVORITED
}
