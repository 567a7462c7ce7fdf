/*
 * Reads a Boolean setting by key from three separate places: the app settings store, a bool
 * resource, and the cached key-value table. Each method returns a Result tagged with its source
 * and whether a value was found. Text from the two stores is read with the same rule, trying the
 * true words first and then the false words. A missing source, a missing key or unrecognised text
 * returns the caller's default with found set to false.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.appdatabase.AppSettings;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

public class BooleanSetting implements Setting<Boolean> {

    /**
     * Matched with equalsIgnoreCase, so "TRUE" or "Yes" count as true and "0" counts as false.
     * Text such as "on" or "2" matches neither list and is treated as not found.
     */
    private static final String[] TRUE_VALUES = {"1", "true", "yes"};
    private static final String[] FALSE_VALUES = {"0", "false", "no"};

    private final Context context;
    private final KeyValueDbTable dbTable;
    private AppSettings appSettings;

    public BooleanSetting(Context context, KeyValueDbTable dbTable, AppSettings appSettings) {
        this.context = context;
        this.dbTable = dbTable;
        this.appSettings = appSettings;
    }

    @Override
    public Result<Boolean> fromAppDatabase(String key, Boolean defaultValue) {
        Result<String> result;
        Boolean value = defaultValue;
        boolean foundValue = false;
        // With no app settings store, nothing is looked up and the default comes back with found
        // set to false.
        if (appSettings != null) {
            result = appSettings.getSetting(key);
            if (result.getFoundResult()) {
                String s = result.getValue();
                if (Util.isNotEmpty(s)) {
                    for (String string : TRUE_VALUES) {
                        if (s.equalsIgnoreCase(string)) {
                            foundValue = true;
                            value = true;
                            break;
                        }
                    }

                    // The false list is checked only when no true word matched. The two lists
                    // share no entry, so this order never changes the outcome.
                    if (!foundValue) {
                        for (String string : FALSE_VALUES) {
                            if (s.equalsIgnoreCase(string)) {
                                foundValue = true;
                                value = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Empty or unrecognised text leaves value at defaultValue and foundValue false, so callers
        // can tell a stored false from a fallback.
        return new Result<>(key, "app_database", value, foundValue);
    }

    /**
     * Find a setting based on a boolean resource installed with the app.
     *
     * @param key          the key
     * @param defaultValue the default value when none provided
     * @return the result
     */
    @Override
    public synchronized Result<Boolean> fromResources(String key, Boolean defaultValue) {
        Boolean value = defaultValue;
        boolean foundValue = false;
        int id = Reflect.getResourceId("bool", key);
        // A positive id means a bool resource with this name exists. Its value is then reported as
        // found, even when it equals the default.
        if (id > 0) {
            foundValue = true;
            value = context.getResources().getBoolean(id);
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
    public synchronized Result<Boolean> fromDatabase(String key, Boolean defaultValue) {
        Boolean value = defaultValue;
        boolean foundValue = false;
        // A null or closed table is skipped rather than queried, giving the default with found set
        // to false.
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                String s = dbTable.getCachedValue(key);
                if (!TextUtils.isEmpty(s)) {
                    for (String string : TRUE_VALUES) {
                        if (s.equalsIgnoreCase(string)) {
                            foundValue = true;
                            value = true;
                            break;
                        }
                    }

                    if (!foundValue) {
                        for (String string : FALSE_VALUES) {
                            if (s.equalsIgnoreCase(string)) {
                                foundValue = true;
                                value = false;
                                break;
                            }
                        }
                    }
                }
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // A missing key is logged as a warning and falls through to the default result.
                Log.warn("BooleanSettings", e.getMessage());
            }
        }
        return new Result<>(key, "database", value, foundValue);
    }

}
