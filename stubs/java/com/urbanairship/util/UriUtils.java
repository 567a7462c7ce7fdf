/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.util;

import android.net.Uri;

public class UriUtils {
    /**
     * Null for a null or blank value.
     */
    public static Uri parse(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return Uri.parse(value.trim());
    }
}
