package com.selbero.azimov.interfaces;

/**
 * Told when a category of a category list is selected.
 */
public interface OnCategorySelectedListener {

    /**
     * @param categoryId the category's serial, -1 for none
     * @param allLeaves whether all the leaves below the category are shown
     */
    void onCategorySelected(long categoryId, boolean allLeaves);
}
