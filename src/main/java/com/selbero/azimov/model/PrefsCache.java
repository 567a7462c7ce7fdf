package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.listeners.BooleanRunnable;

/**
 * Prefs cache instance.
 */
public final class PrefsCache {
    /**
     * Cache instance.
     */
    private static PrefsCache instance;

    /**
     * Shared preferences cache.
     */
    private final SharedPreferences prefs;

    /**
     * Prefs cache constructor.
     */
    private PrefsCache() {
        // Separate "prefsCache" file. checkLocaleChange and refreshDatabase clear it.
        prefs = Controller.getAppContext().getSharedPreferences("prefsCache", Context.MODE_PRIVATE);
    }

    /**
     * Get a cached value.
     *
     * @param key
     *         The preference cache key
     * @param run
     *         Function to update cached value if cache was invalid
     * @return Either cached or updated value
     */
    public static boolean getBooleanCached(String key, BooleanRunnable run) {
        // The check and the store are not atomic. Two threads may both call run and the last write
        // wins.
        PrefsCache cache = getInstance();
        boolean val;

        // A stored false is a cache hit; only an absent key triggers run.
        if (cache.contains(key)) {
            val = cache.prefs.getBoolean(key, false);

        } else {
            // Call run and get value
            val = run.run();

            // Store the value in cache
            cache.putBoolean(key, val);
        }

        return val;
    }

    /**
     * Get cache instance.
     *
     * @return Cache instance
     */
    public static PrefsCache getInstance() {
        // Lazy creation without a lock. Concurrent first calls may build more than one instance,
        // all backed by the same file.
        if (instance == null) {
            instance = new PrefsCache();
        }
        return instance;
    }

    /**
     * Get a cached value.
     *
     * @param key
     *         The preference cache key
     * @param run
     *         Function to update cached value if cache was invalid
     * @return Either cached or updated value
     */
    public static int getIntCached(String key, IntRunnable run) {
        PrefsCache cache = getInstance();
        int val;

        // A stored 0 is a cache hit; only an absent key triggers run.
        if (cache.contains(key)) {
            val = cache.prefs.getInt(key, 0);

        } else {
            // Call run and get value
            val= run.run();

            // Store the value in cache
            cache.putInt(key, val);
        }

        return val;
    }

    /**
     * Clear the cache.
     */
    public synchronized void clear() {
        // apply updates memory at once and writes to disk asynchronously.
        SharedPreferences.Editor e = prefs.edit();
        e.clear();
        e.apply();
    }

    /**
     * Determine if cache is set by key.
     *
     * @param key
     *         The preference cache key
     * @return True if cache contains the key
     */
    public final synchronized boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Get double preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Default preference value
     * @return Stored preference value
     */
    public synchronized final double getDouble(String name, double value) {
        // Doubles are kept as float, so 0.1 reads back as 0.10000000149011612.
        return prefs.getFloat(name, (float) value);
    }

    /**
     * Get float preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Default preference value
     * @return Stored preference value
     */
    public synchronized final float getFloat(String name, float value) {
        return prefs.getFloat(name, value);
    }

    /**
     * Get int preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Default preference value
     * @return Stored preference value
     */
    public synchronized final int getInt(String name, int value) {
        return prefs.getInt(name, value);
    }

    /**
     * Get long preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Default preference value
     * @return Stored preference value
     */
    public synchronized final long getLong(String name, long value) {
        return prefs.getLong(name, value);
    }

    /**
     * Get string preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Default preference value
     * @return Stored preference value
     */
    public synchronized final String getString(String name, String value) {
        return prefs.getString(name, value);
    }

    /**
     * Get boolean preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Default preference value
     * @return Stored preference value
     */
    public synchronized final boolean getBoolean(String name, boolean value) {
        return prefs.getBoolean(name, value);
    }

    /**
     * Store double preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Preference value
     */
    public synchronized final void putDouble(String name, double value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Narrowed to float before storing.
        editor.putFloat(name, (float) value);
        editor.apply();
    }

    /**
     * Store float preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Preference value
     */
    public synchronized final void putFloat(String name, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(name, value);
        editor.apply();
    }

    /**
     * Store int preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Preference value
     */
    public synchronized final void putInt(String name, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    /**
     * Store long preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Preference value
     */
    public synchronized final void putLong(String name, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    /**
     * Store string preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Preference value
     */
    public synchronized final void putString(String name, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Store boolean preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Preference value
     */
    public synchronized final void putBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * Interface to run and get a value from a function.
     */
    public interface IntRunnable {
        /**
         * Run the functions to calculate int value.
         *
         * @return Calculated int value.
         */
        int run();
    }
}
