package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.appdatabase.AppSettings;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

/**
 * Reads integer settings from the app database, integer resources and the database.
 */
public class IntegerSetting implements Setting<Integer> {

    private final Context context;
    private final KeyValueDbTable dbTable;
    private AppSettings appSettings;

    public IntegerSetting(Context context, KeyValueDbTable dbTable, AppSettings appSettings) {
        this.context = context;
        this.dbTable = dbTable;
        this.appSettings = appSettings;
    }

    @Override
    public synchronized Result<Integer> fromAppDatabase(String key, Integer defaultValue) {
        Integer value = null;
        boolean foundValue = false;
        if (appSettings != null) {
            Result<String> result = appSettings.getSetting(key);
            if (result.getFoundResult()) {
                if (Util.isNotEmpty(result.getValue())) {
                    try {
                        // parseInt rejects whitespace, decimals and values beyond the int range. "
                        // 5", "5.0" and "3000000000" all fall back to the default.
                        value = Integer.parseInt(result.getValue());
                        foundValue = true;
                    } catch (NumberFormatException e) {
                        /// ignore
                    }
                }
            }
        }
        // Any path that left value null reports not found with the caller's default.
        if (value == null) {
            foundValue = false;
            value = defaultValue;
        }
        return new Result<>(key, "app_database", value, foundValue);
    }

    /**
     * Find a setting based on an integer resource installed with the app.
     *
     * @param key          the key
     * @param defaultValue the default value when none provided
     * @return the result
     */
    @Override
    public synchronized Result<Integer> fromResources(String key, Integer defaultValue) {
        // Unlike the other sources, this starts at the default, because finding the integer
        // resource id is enough to fix the value.
        Integer value = defaultValue;
        boolean foundValue = false;
        int id = Reflect.getResourceId("integer", key);
        if (id > 0) {
            foundValue = true;
            value = context.getResources().getInteger(id);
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
    public synchronized Result<Integer> fromDatabase(String key, Integer defaultValue) {
        Integer value = null;
        boolean foundValue = false;
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                String s = dbTable.getCachedValue(key);
                if (!TextUtils.isEmpty(s)) {
                    // Same parsing rules as the app database path. A missing key is logged, but a
                    // bad number is not.
                    value = Integer.valueOf(s);
                    foundValue = true;
                }
            } catch (NumberFormatException e) {
                /// ignore
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                Log.warn("IntegerSettings", e.getMessage());
            }
        }
        if (value == null) {
            foundValue = false;
            value = defaultValue;
        }
        return new Result<>(key, "database", value, foundValue);
    }

}
