package com.selbero.azimov;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pritelor.appdatabase.AppSettings;
import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.settings.BitmapSettings;
import com.pritelor.core.settings.BooleanSetting;
import com.pritelor.core.settings.DoubleSetting;
import com.pritelor.core.settings.FloatSetting;
import com.pritelor.core.settings.IntegerSetting;
import com.pritelor.core.settings.LongSetting;
import com.pritelor.core.settings.Setting;
import com.pritelor.core.settings.StringSetting;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.util.SqliteDB;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for typed access to settings
 */
public class Settings {

    private static Settings instance;
    private IntegerSetting integerSetting;
    private StringSetting stringSetting;
    private BooleanSetting booleanSetting;
    private DoubleSetting doubleSetting;
    private FloatSetting floatSetting;
    private LongSetting longSetting;
    private BitmapSettings bitmapSettings;

    private AppSettings appSettings = null;
    private KeyValueDbTable keyValueTable = null;

    private static final String TAG = "Settings";

    /**
     * Constructor
     *
     * @param context the context
     */
    private Settings(Context context) {
        initSettings(context);
    }

    /**
     * The default is part of the key, so one setting read with two defaults is cached twice. For
     * example, key "A" with default "x" gives "SettingsKV_A__x". A null default gives
     * "SettingsKV_A__null" through string concatenation.
     */
    public static String buildCacheKey(String key, String defaultValue) {
        return "SettingsKV_" + key + "__" + defaultValue;
    }

    /**
     * Returns the settings about strings
     *
     * @return the settings about strings
     */
    private Setting<String> getStringSetting() {
        return stringSetting;
    }

    /**
     * Initialize the key value storage table
     */
    public static void initKeyValueTable() {
        SqliteDB db = Database.getSqliteDb();
        KeyValueDbTable table = null;
        // When no SQLite database is open, a null table is still installed, which clears any
        // earlier table.
        if (db != null) {
            SQLiteDatabase SQLiteDatabase = db.getDatabase();
            table = new KeyValueDbTable(SQLiteDatabase, "settings_kv", "key", "value", "default_value");
        }

        // Fails through checkInitialized if initialize has not run.
        setKeyValueTable(table);
    }

    /**
     * Initialize the settings system
     *
     * @param context the context
     */
    public static void initialize(Context context) {
        Objects.requireNonNull(context, "context == null");
        instance = new Settings(context);
    }

    @SuppressLint("LogNotTimber")
    private static <T> void logResult(int priority, Setting.Result<T> result) {
        if (DebugSettings.getInstance().isDebuggable()) {
            String message = result.getKey() + ", (" + result.getSource() + "): " + result.getValue();
            // Flattens newlines and tabs so each result stays on one log line.
            message = message.replaceAll("[\n\r\t]", " ");
            switch (priority) {
                case Log.VERBOSE:
                    Log.v(TAG, message);
                    break;

                case Log.INFO:
                    Log.i(TAG, message);
                    break;

                // Priorities other than VERBOSE and INFO are dropped silently.
                default:
            }
        }
    }

    /**
     * Reload the key-value storage table
     */
    public static void reloadKeyValueTable() {
        initKeyValueTable();
    }

    public static String getStringOrDefaultResource(String key, int defaultValueFromResource) {
        return getStringOrDefault(key, Controller.getAppContext().getString(defaultValueFromResource));
    }

    /**
     * Unlike getStringWithDefault, neither key nor default may be null, and the result is never
     * null.
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        checkInitialized();
        Objects.requireNonNull(key);
        Objects.requireNonNull(defaultValue);
        String cacheKey = buildCacheKey(key, defaultValue);
        String result;
        if (PrefsCache.getInstance().contains(cacheKey)) {
            result = PrefsCache.getInstance().getString(cacheKey, defaultValue);
            logResult(Log.VERBOSE, new Setting.Result<>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getStringSetting(), key, defaultValue);
            PrefsCache.getInstance().putString(cacheKey, result);
        }
        // The cache hit path can also yield null, so this check covers both branches.
        if (result == null) {
            // No value was resolved: cache and return the default
            PrefsCache.getInstance().putString(cacheKey, defaultValue);
            result = defaultValue;
        }
        return result;
    }

    /**
     * Set app settings on the settings system
     *
     * @param appSettings the app settings
     */
    public static void setAppSettings(AppSettings appSettings) {
        // Dereferences instance without checkInitialized, so initialize must run first.
        instance.appSettings = appSettings;
        instance.initSettings(Controller.getAppContext());
    }

    /**
     * Set a key value table
     *
     * @param table the key value table
     */
    public static void setKeyValueTable(KeyValueDbTable table) {
        checkInitialized();
        instance.setTable(table);
    }

    private static void checkInitialized() {
        Objects.requireNonNull(instance, "Settings instance is not initialized. Please initialize with Settings.initialize(context)");
    }

    /**
     * Each Setting captures the table and app settings at construction, so every change to either
     * must rebuild all of them. The constructor call runs while both are still null.
     */
    private void initSettings(Context context) {
        floatSetting = new FloatSetting(context, keyValueTable, appSettings);
        integerSetting = new IntegerSetting(context, keyValueTable, appSettings);
        longSetting = new LongSetting(context, keyValueTable, appSettings);
        doubleSetting = new DoubleSetting(context, keyValueTable, appSettings);
        booleanSetting = new BooleanSetting(context, keyValueTable, appSettings);
        stringSetting = new StringSetting(context, keyValueTable, appSettings);
        bitmapSettings = new BitmapSettings(context, keyValueTable);
    }

    /**
     * Replace placeholders of the form {:placeholder:} in a string with values from settings, for
     * instance "{:Event\_BANNERAUTHOR:}" would be replaced by the value of key Event\_BANNERAUTHOR.
     *
     * @param string string to be resolved
     * @return string with placeholders resolved.
     */
    public static String resolvePlaceholders(String string) {
        String result = "";

        if (string != null) {
            result = string;

            // Placeholder names may hold only letters, digits and underscores, so "{:A-B:}" is
            // left as it is.
            Pattern pattern = Pattern.compile("\\{:([\\w]+):\\}");
            Matcher matcher = pattern.matcher(string);

            while (matcher.find()) {
                String group = matcher.group();
                String setting = group.replace("{:", "").replace(":}", "");
                // Goes through getString, so each placeholder value is cached like any other
                // string read.
                String resolved = Settings.getString(setting);

                // A placeholder whose setting is missing or empty stays in the text unchanged.
                if (!TextUtils.isEmpty(resolved)) {
                    // Replaces every occurrence of this placeholder at once, so later matches of
                    // the same text find nothing left to replace.
                    result = result.replace(group, resolved);
                }
            }
        }

        // A null input gives "" rather than null.
        return result;
    }

    @SuppressWarnings("TypeParameterHidesVisibleType")
    private <T> T resolveSetting(Setting<T> setting, String key, T defaultValue) {
        Setting.Result<T> result;
        // In multi-event group mode both per-event database lookups are skipped, so only resources
        // and the app database can supply a value.
        boolean inGroupMode = MultiEventMode.isActive();

        // The default here is null so that a missing prefixed resource does not count as a hit and
        // stop the search early.
        result = setting.fromResources("ANDROID_" + key, null);
        if (!inGroupMode && !result.getFoundResult()) {
            result = setting.fromDatabase("ANDROID_" + key, defaultValue);
        }
        if (!inGroupMode && !result.getFoundResult()) {
            result = setting.fromDatabase(key, defaultValue);
        }
        if (!result.getFoundResult()) {
            result = setting.fromAppDatabase("ANDROID_" + key, defaultValue);
        }
        if (!result.getFoundResult()) {
            result = setting.fromAppDatabase(key, defaultValue);
        }
        if (!result.getFoundResult()) {
            result = setting.fromResources(key, defaultValue);
        }
        if (!result.getFoundResult()) {
            result = new Setting.Result<>(key, "default", defaultValue, false);
        }

        logResult(Log.INFO, result);

        return result.getValue();
    }

    /**
     * Returns a string array key, split using splitString
     *
     * @param key         the key
     * @param splitString the split string
     * @return the array of strings
     */
    public static String[] getSplitStringArray(String key, String splitString) {
        String[] result = null;
        // Returns null, not an empty array, when splitString is empty or the value resolves to
        // empty.
        if (!TextUtils.isEmpty(splitString)) {
            checkInitialized();
            String value = instance.resolveSetting(instance.getStringSetting(), key, "");
            if (!TextUtils.isEmpty(value)) {
                // splitString is a regular expression, so characters such as "." or "|" must be
                // escaped. This path reads through resolveSetting directly and is never cached.
                result = value.split(splitString);
            }
        }
        return result;
    }

    /**
     * Returns a bitmap given its relative path, the requested width and height
     *
     * @param path   the path on disk
     * @param width  the requested width
     * @param height the request height
     * @return the bitmap
     */
    @SuppressWarnings("WeakerAccess")
    public static Bitmap getBitmap(String path, int width, int height) {
        checkInitialized();
        return instance.getBitmapSettings().loadBitmap(path, width, height);
    }

    private BitmapSettings getBitmapSettings() {
        return bitmapSettings;
    }

    private Setting<Boolean> getBooleanSetting() {
        return booleanSetting;
    }

    private Setting<Float> getFloatSetting() {
        return floatSetting;
    }

    private Setting<Integer> getIntegerSetting() {
        return integerSetting;
    }

    private Setting<Long> getLongSetting() {
        return longSetting;
    }

    /**
     * Get Boolean from a key-value database table
     *
     * @param key  the key
     * @param defaultValueResId the default resource ID
     * @return the value
     */
    public static Boolean getBooleanResource(String key, int defaultValueResId) {
        boolean defaultValue = Controller.getAppContext().getResources().getBoolean(defaultValueResId);
        return getBoolean(key, defaultValue);
    }

    /**
     * Get the Boolean value of a key, or the default if not present in any settings storage
     * @param key the key
     * @param defaultValue default value
     * @return the boolean value
     */
    public static Boolean getBoolean(String key, Boolean defaultValue) {
        checkInitialized();
        Boolean result;
        // Same layout as buildCacheKey, so Boolean, Double, Float, Integer and Long reads share
        // one key space with strings for the same key and default text.
        String cacheKey = "SettingsKV_" + key + "__" + defaultValue;
        if (PrefsCache.getInstance().contains(cacheKey)) {
            result = PrefsCache.getInstance().getBoolean(cacheKey, defaultValue);
            logResult(Log.VERBOSE, new Setting.Result<>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getBooleanSetting(), key, defaultValue);
            // A null result is returned as the default without caching, so the next call resolves
            // again.
            if (result != null) {
                PrefsCache.getInstance().putBoolean(cacheKey, result);
            } else {
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * Get the Double equivalent of a key string value, or the default if not present in any settings storage
     *
     * @param key the key
     * @param defaultValue the default value
     * @return the double value
     */
    public static Double getDouble(String key, Double defaultValue) {
        checkInitialized();
        Double result = defaultValue;
        String cacheKey = "SettingsKV_" + key + "__" + defaultValue;
        if (PrefsCache.getInstance().contains(cacheKey)) {
            result = PrefsCache.getInstance().getDouble(cacheKey, result);
            logResult(Log.VERBOSE, new Setting.Result<>(key, "cache", result, true));
        } else {
            Double resolved = instance.resolveSetting(instance.getDoubleSetting(), key, defaultValue);
            if (resolved != null) {
                PrefsCache.getInstance().putDouble(cacheKey, resolved);
                result = resolved;
            }
        }
        return result;
    }

    private Setting<Double> getDoubleSetting() {
        return doubleSetting;
    }

    /**
     * Get Float from a key-value database table
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the value
     */
    public static Float getFloat(String key, Float defaultValue) {
        checkInitialized();
        Float result = defaultValue;
        String cacheKey = "SettingsKV_" + key + "__" + defaultValue;
        if (PrefsCache.getInstance().contains(cacheKey)) {
            result = PrefsCache.getInstance().getFloat(cacheKey, result);
            logResult(Log.VERBOSE, new Setting.Result<>(key, "cache", result, true));
        } else {
            Float resolved = instance.resolveSetting(instance.getFloatSetting(), key, defaultValue);
            if (resolved != null) {
                PrefsCache.getInstance().putFloat(cacheKey, resolved);
                result = resolved;
            }
        }
        return result;
    }

    /**
     * Get Integer from a key-value database table
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the value
     */
    public static Integer getInt(String key, int defaultValue) {
        checkInitialized();
        Integer result = defaultValue;
        String cacheKey = "SettingsKV_" + key + "__" + defaultValue;
        if (PrefsCache.getInstance().contains(cacheKey)) {
            result = PrefsCache.getInstance().getInt(cacheKey, result);
            logResult(Log.VERBOSE, new Setting.Result<>(key, "cache", result, true));
        } else {
            Integer resolved = instance.resolveSetting(instance.getIntegerSetting(), key, defaultValue);
            if (resolved != null) {
                PrefsCache.getInstance().putInt(cacheKey, resolved);
                result = resolved;
            }
        }
        return result;

    }

    /**
     * Gets a JSON array
     *
     * @param key the key
     * @return the JSON array
     */
    public static JSONArray getJsonArray(String key) {
        return getJsonArrayWithDefault(key, null);
    }

    /**
     * Gets a JSON array
     *
     * @param key the key
     * @return the JSON array
     */
    public static JSONArray getJsonArrayWithDefault(String key, String defaultValue) {
        // Always returns an array, empty when the value is missing, empty or invalid JSON.
        try {
            String data = getStringWithDefault(key, defaultValue);
            if (!TextUtils.isEmpty(data)) {
                return new JSONArray(data);
            }
        } catch (JSONException e) {
            com.selbero.azimov.util.Log.verboseWithThrowable(TAG, "getJSONArray", e);
        }
        return new JSONArray();
    }

    public static JSONObject getJsonObject(String key) {
        try {
            // Always returns an object, empty when the value is missing, empty or invalid JSON.
            String data = getStringWithDefault(key, null);
            if (!TextUtils.isEmpty(data)) {
                return new JSONObject(data);
            }
        } catch (JSONException e) {
            com.selbero.azimov.util.Log.verboseWithThrowable(TAG, "getJSONObject", e);
        }
        return new JSONObject();
    }

    public static JSONObject getJsonObjectWithDefault(String key, JSONObject defaultValue) {
        try {
            String data = getStringWithDefault(key, null);
            if (!TextUtils.isEmpty(data)) {
                return new JSONObject(data);
            }
        } catch (JSONException e) {
            com.selbero.azimov.util.Log.info(TAG, "getJSONObject(" + key + ") has invalid JSON");
        }
        // Reached for a missing, empty or invalid value, so the caller's default may be null.
        return defaultValue;
    }

    /**
     * Gets a long from a key-value database table
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the value
     */
    public static long getLong(String key, long defaultValue) {
        // Returned as a primitive, so the boxed result is unboxed on return.
        checkInitialized();
        Long result = defaultValue;
        String cacheKey = "SettingsKV_" + key + "__" + defaultValue;
        if (PrefsCache.getInstance().contains(cacheKey)) {
            result = PrefsCache.getInstance().getLong(cacheKey, result);
            logResult(Log.VERBOSE, new Setting.Result<>(key, "cache", result, true));
        } else {
            Long resolved = instance.resolveSetting(instance.getLongSetting(), key, defaultValue);
            if (resolved != null) {
                PrefsCache.getInstance().putLong(cacheKey, resolved);
                result = resolved;
            }
        }
        return result;
    }

    /**
     * Gets a string from a setting storage
     *
     * @param key the key
     * @return the string
     */
    public static String getString(String key) {
        return getStringWithDefault(key, null);
    }

    /**
     * Get String from a key-value database table
     *
     * @param key the key
     * @param defValResId the default value resource ID
     * @return the value
     */
    public static String getStringResource(String key, int defValResId) {
        return getStringWithDefault(key, Controller.getAppContext().getString(defValResId));
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        checkInitialized();
        String cacheKey = buildCacheKey(key, defaultValue);
        String result;
        if (PrefsCache.getInstance().contains(cacheKey)) {
            result = PrefsCache.getInstance().getString(cacheKey, defaultValue);
            logResult(Log.VERBOSE, new Setting.Result<>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getStringSetting(), key, defaultValue);
            // The resolved value is cached even when it is the passed default, so later calls with
            // the same default skip the lookup chain.
            PrefsCache.getInstance().putString(cacheKey, result);
        }
        return result;
    }

    /**
     * Get a string array from the key-value table
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the value
     */
    public static String[] getStringArray(String key, String[] defaultValue) {
        checkInitialized();
        String result;
        // Unlike the other getters, the default is not part of this cache key, so one cached entry
        // serves every default passed for this key.
        String cacheKey = "SettingsKV_" + key;
        if (PrefsCache.getInstance().contains(cacheKey)) {
            result = PrefsCache.getInstance().getString(cacheKey, null);
            logResult(Log.VERBOSE, new Setting.Result<>(key, "cache", result, true));
        } else {
            result = instance.resolveSetting(instance.getStringSetting(), key, null);
            PrefsCache.getInstance().putString(cacheKey, result);
        }
        if (result != null) {
            // String.split drops trailing empty parts, so "a,b," gives ["a","b"]. An empty stored
            // value gives [""], not the default.
            return result.split(",");
        } else {
            return defaultValue;
        }
    }

    /**
     * Set the key value database table
     *
     * @param table the table
     */
    public void setTable(KeyValueDbTable table) {
        keyValueTable = table;
        // Rebuild so the new table is seen by every typed setting. A null table is accepted and
        // stored.
        initSettings(Controller.getAppContext());
    }
}
