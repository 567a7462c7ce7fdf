package com.selbero.azimov.interfaces;

/**
 * Told when an operation finished, with its success flag and its result.
 *
 * @param <T> the result type
 */
public interface OnFinishResultListener<T> {

    void onFinish(Boolean success, T result);
}
