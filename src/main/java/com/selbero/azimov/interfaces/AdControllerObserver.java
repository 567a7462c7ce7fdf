package com.selbero.azimov.interfaces;

/**
 * Told when the height of the ad header changed.
 */
public interface AdControllerObserver {

    void onHeaderHeightChanged(int offset);
}
