/*
 * Helpers over org.json arrays that accept null and treat a null array the same as an empty one.
 */
package com.selbero.azimov.util;

import androidx.annotation.Nullable;

import org.json.JSONArray;

public class JSONUtil {

    public static @Nullable
    String firstString(@Nullable JSONArray array) {
        if (!isEmpty(array)) {
            // With a null fallback, a missing first element gives null rather than an empty
            // string.
            return array.optString(0, null);
        }
        return null;
    }

    public static boolean isEmpty(@Nullable JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean containsString(@Nullable String value, @Nullable JSONArray array) {
        if (value == null || isEmpty(array)) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            // optString returns the string form of the element, so a numeric element 5 matches the
            // value "5".
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
