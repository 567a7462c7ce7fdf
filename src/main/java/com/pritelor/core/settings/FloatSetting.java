/*
 * Reads a Float setting by key from the app settings store, the text of a string resource, or the
 * cached key-value table, and wraps the answer in a Result naming its source. Each method parses
 * the stored text into a value that stays null on any failure. A final step then replaces null
 * with the caller's default and clears the found flag, so every failure path ends the same way.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.appdatabase.AppSettings;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

/**
 * Reads float settings from the app database, string resources and the database.
 */
public class FloatSetting implements Setting<Float> {

    private final Context context;
    private final KeyValueDbTable dbTable;
    private AppSettings appSettings;

    public FloatSetting(Context context, KeyValueDbTable dbTable, AppSettings appSettings) {
        this.context = context;
        this.dbTable = dbTable;
        this.appSettings = appSettings;
    }

    @Override
    public synchronized Result<Float> fromAppDatabase(String key, Float defaultValue) {
        Result<String> result;
        // Null is the "not parsed" marker that the fallback step below checks.
        Float value = null;
        boolean foundValue = false;
        if (appSettings != null) {
            result = appSettings.getSetting(key);
            if (result.getFoundResult()) {
                if (Util.isNotEmpty(result.getValue())) {
                    try {
                        // Parsing rounds to the nearest float, so "0.1" becomes about
                        // 0.1000000015. Text above the float range, such as "1e39", gives Infinity
                        // rather than throwing.
                        value = Float.parseFloat(result.getValue());
                        foundValue = true;
                    } catch (NumberFormatException e) {
                        /// ignore
                    }
                }
            }
        }
        // Parse failures, empty text and a missing store all arrive here with value null and leave
        // with the default and found set to false.
        if (value == null) {
            foundValue = false;
            value = defaultValue;
        }
        return new Result<>(key, "app_database", value, foundValue);
    }

    /**
     * Find a setting based on a string resource installed with the app.
     *
     * @param key          the key
     * @param defaultValue the default value when none provided
     * @return the result
     */
    @Override
    public synchronized Result<Float> fromResources(String key, Float defaultValue) {
        Float value = null;
        String s = null;
        boolean foundValue = false;
        int id = Reflect.getResourceId("string", key);
        // A name with no string resource gives a non-positive id, and the default is kept.
        if (id > 0) {
            s = context.getResources().getString(id);
            if (!TextUtils.isEmpty(s)) {
                try {
                    value = Float.valueOf(s);
                    foundValue = true;
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        if (value == null) {
            foundValue = false;
            value = defaultValue;
        }
        return new Result<>(key, "resource", value, foundValue);
    }

    /**
     * Find a setting based on the internal key-value database.
     *
     * @param key          the key
     * @param defaultValue the default value when none provided
     * @return the result
     */
    @Override
    public synchronized Result<Float> fromDatabase(String key, Float defaultValue) {
        Float value = null;
        boolean foundValue = false;
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                String s = dbTable.getCachedValue(key);
                if (!TextUtils.isEmpty(s)) {
                    // Text written with a decimal comma, such as "12,5", throws
                    // NumberFormatException, and the default is returned.
                    value = Float.valueOf(s);
                    foundValue = true;
                }
            } catch (NumberFormatException e) {
                /// ignore
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // A missing key is logged as a warning and still returns the default, not an
                // error.
                Log.warn("FloatSettings", e.getMessage());
            }
        }
        if (value == null) {
            foundValue = false;
            value = defaultValue;
        }
        return new Result<>(key, "database", value, foundValue);
    }

}
