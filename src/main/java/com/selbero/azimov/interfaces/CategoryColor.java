package com.selbero.azimov.interfaces;

/**
 * Gives the colour of the category at a position.
 */
public interface CategoryColor {

    int getCategoryColor(int pos);
}
