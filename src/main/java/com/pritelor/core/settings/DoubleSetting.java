/*
 * Reads a Double setting by key from the app settings store, the text of a string resource, or the
 * cached key-value table, and returns a Result labelled with its source. Each method starts from a
 * null value, tries to parse the stored text, and ends with one shared fallback step that swaps in
 * the default. A missing source, an absent key, empty text or text that does not parse each yields
 * the default with found set to false.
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
 * Reads double settings from the app database, string resources and the database.
 */
public class DoubleSetting implements Setting<Double> {

    private final Context context;
    private final KeyValueDbTable dbTable;
    private AppSettings appSettings;

    public DoubleSetting(Context context, KeyValueDbTable dbTable, AppSettings appSettings) {
        this.context = context;
        this.dbTable = dbTable;
        this.appSettings = appSettings;
    }

    @Override
    public synchronized Result<Double> fromAppDatabase(String key, Double defaultValue) {
        Result<String> result;
        // Null marks that nothing has been parsed yet. The check at the end relies on this,
        // because the default is applied only there.
        Double value = null;
        boolean foundValue = false;
        if (appSettings != null) {
            result = appSettings.getSetting(key);
            if (result.getFoundResult()) {
                if (Util.isNotEmpty(result.getValue())) {
                    try {
                        // parseDouble accepts surrounding spaces and exponent forms, so " 1.5e2 "
                        // yields 150.0. Text such as "abc" throws, the exception is swallowed, and
                        // value stays null.
                        value = Double.parseDouble(result.getValue());
                        foundValue = true;
                    } catch (NumberFormatException e) {
                        /// ignore
                    }
                }
            }
        }
        // This is the single exit for every failure path. If defaultValue is itself null, the
        // Result carries a null value.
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
    public synchronized Result<Double> fromResources(String key, Double defaultValue) {
        Double value = null;
        String s = null;
        boolean foundValue = false;
        int id = Reflect.getResourceId("string", key);
        // A resource is looked up only for a positive id. An empty resource string is not parsed
        // and falls back to the default.
        if (id > 0) {
            s = context.getResources().getString(id);
            if (!TextUtils.isEmpty(s)) {
                try {
                    value = Double.valueOf(s);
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
    public synchronized Result<Double> fromDatabase(String key, Double defaultValue) {
        Double value = null;
        boolean foundValue = false;
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                String s = dbTable.getCachedValue(key);
                if (!TextUtils.isEmpty(s)) {
                    // Text too large for a double, such as "1e400", parses to Infinity without an
                    // exception and is reported as found.
                    value = Double.valueOf(s);
                    foundValue = true;
                }
            } catch (NumberFormatException e) {
                /// ignore
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // Only a missing key is logged here. A parse failure in the block above is caught
                // silently.
                Log.warn("DoubleSettings", e.getMessage());
            }
        }
        if (value == null) {
            foundValue = false;
            value = defaultValue;
        }
        return new Result<>(key, "database", value, foundValue);
    }

}
