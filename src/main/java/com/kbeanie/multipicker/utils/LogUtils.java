/*
 * Logging hook that takes a tag and a message and reads the picker's debug flag.
 */
package com.kbeanie.multipicker.utils;

import com.kbeanie.multipicker.core.PickerManager;

public class LogUtils {
    public static void log(String tag, String log) {
        boolean debug = PickerManager.debug;
    }
}
