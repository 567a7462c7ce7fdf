package com.selbero.azimov.interfaces;

/**
 * Told when an asynchronous operation finished, with its result (true on success; null when there is
 * no result to report).
 */
public interface OnFinishListener {

    void onFinish(Boolean result);
}
