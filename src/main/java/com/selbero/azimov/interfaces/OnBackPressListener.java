package com.selbero.azimov.interfaces;

/**
 * A view or fragment that may handle the back press.
 */
public interface OnBackPressListener {

    /**
     * @return true when the back press was handled
     */
    boolean onBackPressed();
}
