package com.selbero.azimov.interfaces;

/**
 * Told of the string result of a request (a response body, a file path...).
 */
public interface OnStringListener {

    /**
     * @param success whether the request succeeded
     * @param result the string result, null on failure
     * @param flag a third state of the result: cached (requests) / renewed (map tiles)
     */
    void onResult(boolean success, String result, boolean flag);
}
