package com.selbero.azimov.interfaces;

/**
 * Shows the app's alerts in the activity it is attached to.
 */
public interface AlertController {

    void attach();

    void detach();
}
