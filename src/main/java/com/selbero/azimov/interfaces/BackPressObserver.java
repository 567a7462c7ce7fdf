package com.selbero.azimov.interfaces;

/**
 * A fragment hosted in a section that may handle the back press.
 */
public interface BackPressObserver {

    /**
     * @return true when the back press was handled
     */
    boolean onBackPressed();
}
