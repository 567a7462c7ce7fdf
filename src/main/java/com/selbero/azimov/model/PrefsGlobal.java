package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;

import java.util.Map;
import java.util.Set;

/**
 * Global prefs instance.
 */
public class PrefsGlobal implements Preference {
    /**
     * Globals instance.
     */
    private static PrefsGlobal instance;

    /**
     * Shared Prefs reference.
     */
    private final SharedPreferences prefs;

    /**
     * Global prefs constructor.
     */
    private PrefsGlobal() {
        // One file shared by every user, unlike Prefs. It holds the version code, locale, sync
        // username and copy flags.
        prefs = Controller.getAppContext().getSharedPreferences("prefsGlobal", Context.MODE_PRIVATE);
    }

    /**
     * Shared prefs instance.
     *
     * @return The prefs globals instance
     */
    public static synchronized PrefsGlobal getInstance() {
        // Synchronized so concurrent first calls share one instance.
        if (instance == null) {
            instance = new PrefsGlobal();
        }
        return instance;
    }

    /**
     * Reset the global shared prefs instance
     */
    public static synchronized void reset() {
        // Drops the instance only; the next getInstance reopens the same file with its data
        // intact.
        PrefsGlobal.instance = null;
    }

    /**
     * Get all key-values in the prefs.
     *
     * @return The current key-value states of the prefs
     */
    @Override
    public Map<String, ?> getAll2() {
        return prefs.getAll();
    }

    /**
     * Store string set preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Preference value
     */
    @Override
    public void putSecureStringSet(final String name, final Set<String> value) {
        // Not synchronized, unlike the other writers. The passed set must not be modified
        // afterwards.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(name, value);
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
    @Override
    public synchronized final void putString2(String name, String value) {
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
    @Override
    public synchronized final void putBoolean2(String name, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * Get set of strings.
     *
     * @param name
     *         Preference key
     * @param values
     *         Default preference value
     * @return Set of strings
     */
    @Override
    public Set<String> getStringSet2(String name, Set<String> values) {
        // The returned set must not be modified by the caller.
        return prefs.getStringSet(name, values);
    }

    /**
     * True if contains key in prefs.
     *
     * @param key
     *         Preference key
     * @return True if a value was stored for key
     */
    @Override
    public synchronized final boolean contains2(String key) {
        return prefs.contains(key);
    }

    /**
     * Store int preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Preference value
     */
    @Override
    public synchronized final void putInt2(String name, int value) {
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
    @Override
    public synchronized final void putLong2(String name, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, value);
        editor.apply();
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
    @Override
    public synchronized final String getString2(String name, String value) {
        // Returns the default only when the key is absent; a stored empty string is returned as
        // is.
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
    @Override
    public synchronized final boolean getBoolean2(String name, boolean value) {
        return prefs.getBoolean(name, value);
    }

    /**
     * Access the shared prefs.
     *
     * @return The shared prefs reference
     */
    @Override
    public synchronized SharedPreferences getSharedPrefs2() {
        return prefs;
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
    @Override
    public synchronized final int getInt2(String name, int value) {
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
    @Override
    public synchronized final long getLong2(String name, long value) {
        return prefs.getLong(name, value);
    }

    /**
     * Clear preferences.
     */
    @Override
    public void clear2() {
        // Not synchronized; apply persists asynchronously.
        prefs.edit().clear().apply();
    }

    /**
     * Remove a preference value by key.
     *
     * @param name
     *         Preference key
     */
    @Override
    public synchronized final void remove2(String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(name);
        editor.apply();
    }

}
