package com.selbero.azimov.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preference;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Prefs instance.
 */
public final class Prefs implements Preference {
    /**
     * Instances of the prefs by name.
     */
    private static HashMap<String, Prefs> instances = new HashMap<>();

    /**
     * Instance of shared prefs.
     */
    private final SharedPreferences prefs;

    /**
     * Private prefs constructor.
     *
     * @param context
     *         The Application Context
     * @param name
     *         The shared prefs reference name
     */
    private Prefs(Context context, String name) {
        // Each key maps to its own preferences file.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Clear ALL prefs
     */
    @SuppressLint("ApplySharedPref")
    public static synchronized void clearAll() {
        for (Prefs prefs : instances.values()) {
            // commit writes synchronously. Only instances created in this process are cleared;
            // other files stay.
            prefs.prefs.edit().clear().commit();
        }
    }

    /**
     * Migrate some preferences to another instance.
     *
     * @param dest
     *         DST Prefs
     * @param oldKey
     *         Old key
     * @param newKey
     *         New key
     * @return True if migrated
     */
    @SuppressWarnings("unchecked")
    private static boolean migratePrefs(final Prefs dest, final String oldKey, final String newKey) {
        // The old prefs are found only in the in-memory map, so migration happens only if an
        // instance for oldKey was already created in this process.
        Prefs src = instances.get(oldKey);
        // Returns false when the old and new keys match; that happens when no account name is set.
        if (src != null && !oldKey.equals(newKey)) {
            Set<? extends Map.Entry<String, ?>> srcPrefs = src.prefs.getAll().entrySet();
            for (Iterator<? extends Map.Entry<String, ?>> iter = srcPrefs.iterator(); iter.hasNext(); ) {
                Map.Entry<String, ?> next = iter.next();
                Object value = next.getValue();
                String key = next.getKey();

                // Values of other types are not copied.
                if (value instanceof String) {
                    dest.putString2(key, (String) value);
                } else if (value instanceof Boolean) {
                    dest.putBoolean2(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    dest.putInt2(key, (Integer) value);
                } else if (value instanceof Float) {
                    dest.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    dest.putDouble(key, (Double) value);
                } else if (value instanceof Long) {
                    dest.putLong2(key, (Long) value);
                } else if (value instanceof Set<?>) {
                    dest.putSecureStringSet(key, (Set<String>) value);
                }
                iter.remove();
            }
            return true;
        }
        return false;
    }

    @Override
    public Map<String, ?> getAll2() {
        return prefs.getAll();
    }

    /**
     * Get the default prefs.
     *
     * @return The prefs
     */
    public static synchronized Prefs getDefault() {
        // The default file is named after the app subtitle.
        return get(Controller.getAppContext(), Model.getAppSubtitle());
    }

    /**
     * Get and create if required Prefs object.
     *
     * @param context
     *         Application Context
     * @param name
     *         The shared prefs reference name
     * @return The prefs object
     */
    public static synchronized Prefs get(Context context, String name) {
        // Example: name "Day 1" and account "u1+x" give "prefs.Day 1.u1+x", sanitized to
        // "prefs.Day_1.u1_x".
        String key = "prefs";

        // An empty name falls back to the subtitle; if both are empty the key is just "prefs".
        if (!TextUtils.isEmpty(name)) {
            key += ("." + name);
        } else if (!TextUtils.isEmpty(Model.getAppSubtitle())) {
            key += ("." + Model.getAppSubtitle());
        }

        // Build the old key (without the user)
        String oldKey = key;

        // Identify key for current user
        String accountName = PrefsGlobal.getInstance().getString2("Sync_username", "");
        // Appending the account gives each signed-in user a separate preferences file.
        if (!TextUtils.isEmpty(accountName)) {
            key += "." + accountName;
        }

        // Store the default prefs
        key = key.replaceAll("[^a-zA-Z0-9.-]", "_");

        oldKey = oldKey.replaceAll("[^a-zA-Z0-9.-]", "_");

        // Get the prefs by id
        Prefs prefs = instances.get(key);

        if (prefs == null) {
            // Create the new object
            prefs = new Prefs(context, key);

            // Perform migration from old storage
            if (migratePrefs(prefs, oldKey, key)) {
                // The old instance is dropped and cleared so it cannot be migrated again.
                Prefs oldPrefs = instances.get(oldKey);
                if (oldPrefs != null) {
                    instances.remove(oldKey);
                    oldPrefs.clear2();
                }
            }

            instances.put(key, prefs);
        }

        return prefs;
    }

    /**
     * Reset all prefs.
     */
    public static synchronized void reset() {
        // Forgets cached instances only; stored data stays, and clearAll afterwards reaches none
        // of it.
        instances = new HashMap<>();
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
        // Unlike the other writers this is not synchronized. The passed set must not be modified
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
     * Store double preference.
     *
     * @param name
     *         Preference key
     * @param value
     *         Preference value
     */
    public synchronized final void putDouble(String name, double value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as float, so precision is lost: 0.1 reads back as 0.10000000149011612.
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

    @Override
    public synchronized SharedPreferences getSharedPrefs2() {
        return prefs;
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
        // Reads the float written by putDouble.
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
