package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.appdatabase.AppSettings;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

/**
 * Reads long settings from the app database, string resources and the database.
 */
public class LongSetting implements Setting<Long> {

    private final Context context;
    private final KeyValueDbTable dbTable;
    private AppSettings appSettings;

    public LongSetting(Context context, KeyValueDbTable dbTable, AppSettings appSettings) {
        this.context = context;
        this.dbTable = dbTable;
        this.appSettings = appSettings;
    }

    @Override
    public synchronized Result<Long> fromAppDatabase(String key, Long defaultValue) {
        Result<String> result;
        Long value = null;
        boolean foundValue = false;
        if (appSettings != null) {
            result = appSettings.getSetting(key);
            if (result.getFoundResult()) {
                if (Util.isNotEmpty(result.getValue())) {
                    try {
                        // This accepts the full long range, so "3000000000" parses here even
                        // though it fails as an integer. "5L" and " 5" still fail.
                        value = Long.parseLong(result.getValue());
                        foundValue = true;
                    } catch (NumberFormatException e) {
                        /// ignore
                    }
                }
            }
        }
        // A skipped or failed parse leaves null, which becomes the default with foundValue false.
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
    public synchronized Result<Long> fromResources(String key, Long defaultValue) {
        Long value = null;
        String s = null;
        boolean foundValue = false;
        // The value is read from a string resource and parsed, so it must hold plain digits with
        // an optional sign.
        int id = Reflect.getResourceId("string", key);
        if (id > 0) {
            s = context.getResources().getString(id);
            if (!TextUtils.isEmpty(s)) {
                try {
                    value = Long.valueOf(s);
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
    public synchronized Result<Long> fromDatabase(String key, Long defaultValue) {
        Long value = null;
        boolean foundValue = false;
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                String s = dbTable.getCachedValue(key);
                if (!TextUtils.isEmpty(s)) {
                    // A parse failure is caught below and ends as the default.
                    value = Long.valueOf(s);
                    foundValue = true;
                }
            } catch (NumberFormatException e) {
                /// ignore
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // A missing key is logged and leaves the default with foundValue false.
                Log.warn("LongSettings", e.getMessage());
            }
        }
        if (value == null) {
            foundValue = false;
            value = defaultValue;
        }
        return new Result<>(key, "database", value, foundValue);
    }

}
