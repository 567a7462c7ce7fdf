/*
 * Debug checks; isDebug always reports false, so debug-only paths never run.
 */
package com.selbero.azimov.util;

/**
 * Debug helpers
 */
public class DebugUtil {

    public static boolean isDebug() {
        return false;
    }
}
