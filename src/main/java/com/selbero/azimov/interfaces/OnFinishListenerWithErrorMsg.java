package com.selbero.azimov.interfaces;

/**
 * Told when an operation finished, with its result and, on failure, an error message (may be null).
 */
public interface OnFinishListenerWithErrorMsg {

    void onFinish(Boolean success, String errorMessage);
}
