package com.pritelor.core.util;

/**
 * Utility functions for processing generic objects.
 *
 */
public final class StringUtil {

    /**
     * Determines whether or not the value represents a true value. Generic strings like "yes"/"no" and numbers are
     * interpreted accordingly.
     *
     * @param value        the value to convert into a boolean
     * @param defaultValue the default value to return if no truth can be determined
     *
     * @return the truth of the value
     */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        if (value != null) {
            if (value instanceof Boolean) {
                return (Boolean) value;
            } else if (value instanceof Number) {
                // Numbers go through intValue, so 0.9 truncates to 0 and is false. Negative
                // numbers are also false.
                return ((Number) value).intValue() > 0;
            } else {
                final String strVal = value.toString();

                try {
                    // A whole-number string gives true only when it is 1 or more, so "0" and "-3"
                    // give false. "1.5" fails to parse and ends up at defaultValue.
                    return Integer.parseInt(strVal) >= 1;
                } catch (NumberFormatException e) {
                    // Words match ignoring case. Any other text returns defaultValue.
                    if (!"yes".equalsIgnoreCase(strVal) && !"true".equalsIgnoreCase(strVal)) {
                        if (!"no".equalsIgnoreCase(strVal) && !"false".equalsIgnoreCase(strVal)) {
                            return defaultValue;
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }

        return defaultValue;
    }
}
