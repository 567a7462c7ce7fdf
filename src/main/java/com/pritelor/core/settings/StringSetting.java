package com.pritelor.core.settings;

import android.content.Context;

import com.pritelor.appdatabase.AppSettings;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;

/**
 * Manages settings from the database/ resources with strings in them.
 */
public class StringSetting implements Setting<String> {

    private final Context context;
    private final KeyValueDbTable dbTable;
    private AppSettings appSettings;

    public StringSetting(Context context, KeyValueDbTable dbTable, AppSettings appSettings) {
        this.context = context;
        this.dbTable = dbTable;
        this.appSettings = appSettings;
    }

    @Override
    public Result<String> fromAppDatabase(String key, String defaultValue) {
        String value = defaultValue;
        boolean foundValue = false;
        if (appSettings != null) {
            // A found app settings result is returned as is. A missing key keeps defaultValue
            // with foundValue false.
            Result<String> result = appSettings.getSetting(key);
            if (result.getFoundResult()) {
                return result;
            }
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
    public synchronized Result<String> fromResources(String key, String defaultValue) {
        String value = defaultValue;
        boolean foundValue = false;
        int id = Reflect.getResourceId("string", key);
        // An existing string resource always counts as found, even when it is empty.
        if (id > 0) {
            foundValue = true;
            value = context.getString(id);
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
    public synchronized Result<String> fromDatabase(String key, String defaultValue) {
        String value = defaultValue;
        boolean foundValue = false;
        if (dbTable != null && dbTable.isDatabaseOpen()) {
            try {
                // Any cached value counts as found, including an empty one. The numeric settings
                // instead treat empty text as missing.
                String s = dbTable.getCachedValue(key);
                value = s;
                foundValue = true;
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // A missing key is logged and leaves the default with foundValue false.
                Log.warn("StringSettings", e.getMessage());
            }
        }
        return new Result<>(key, "database", value, foundValue);
    }

}
