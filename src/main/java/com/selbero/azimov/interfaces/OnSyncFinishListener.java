package com.selbero.azimov.interfaces;

/**
 * Told when a sync request finished, with its success and the response's status code.
 */
public interface OnSyncFinishListener {

    void onSyncFinished(boolean success, int errorCode);
}
