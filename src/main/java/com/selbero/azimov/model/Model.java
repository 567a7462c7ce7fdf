package com.selbero.azimov.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.database.data.DatabaseSessionStatusUpdater;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.json.FavConfig;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.otto.BadgeUpdate;
import com.selbero.azimov.otto.DbInitTaskedFinished;
import com.selbero.azimov.pojo.DatabaseAccessRestrictionUpdater;
import com.selbero.azimov.pojo.ScreenHelper;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Helpers for storage paths, version tracking and database refresh.
 */
public class Model {
    /**
     * Marks that the bundled "cache" assets have been copied; cleared by checkLocaleChange so a
     * language change recopies them.
     */
    private static final String PREF_CACHED_FILES_COPIED = "com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED";
    private static final String PREF_LOCALE = "com.selbero.azimov.model.Model.PREF_LOCALE";

    /**
     * Listeners are held weakly, so one with no other strong reference is dropped without a remove
     * call. Iterating this synchronized set requires holding its monitor.
     */
    private static final Set<OnDatabaseUpdateCompleteListener> databaseUpdateListeners = Collections
            .synchronizedSet(Collections.newSetFromMap(new WeakHashMap<OnDatabaseUpdateCompleteListener, Boolean>()));

    /**
     * Path on the volume where files are stored.
     */
    private static String filesPath;

    /**
     * Set once the cached files were cleared for the current file layout; see needsCacheReset.
     */
    private static final String PREF_CACHE_MIGRATED = "com.selbero.azimov.model.Model.PREF_CACHE_MIGRATED";

    /**
     * Forgets the paths resolved in this process, so the next call resolves them again.
     */
    public static void reset() {
        filesPath = null;
    }

    /**
     * Prepares the model: a language change clears the cached data, then the bundled cache assets
     * are copied (once).
     */
    public static void init(Context context) {
        checkLocaleChange();
        copyAssetsCacheToDevice(context);
    }

    /**
     * True until the cached files were cleared once by deleteCachedFiles.
     */
    public static boolean needsCacheReset() {
        return !PrefsGlobal.getInstance().getBoolean2(PREF_CACHE_MIGRATED, false);
    }

    /**
     * Deletes the files of the cache folder and the in-memory cache, then marks the cache as
     * migrated.
     */
    public static void deleteCachedFiles() {
        Context context = com.selbero.azimov.Controller.getAppContext();
        if (context != null) {
            deleteChildren(new File(getCachePath(context)));
        }
        FileCache.getInstance().clearMemoryCache();
        PrefsGlobal.getInstance().putBoolean2(PREF_CACHE_MIGRATED, true);
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            //noinspection ResultOfMethodCallIgnored
            child.delete();
        }
    }

    /**
     * Copy the cached assets to filesystem.
     *
     * @param context
     *         App Context
     */
    public static void copyAssetsCacheToDevice(Context context) {
        AssetManager assets = context.getAssets();
        final PrefsGlobal prefsGlobal = PrefsGlobal.getInstance();

        // Copies at most once per flag lifetime.
        if (!prefsGlobal.getBoolean2(PREF_CACHED_FILES_COPIED, false)) {
            try {
                // Every entry under assets/cache is handed to FileCache under its bare file name.
                String[] cachedFiles = assets.list("cache");
                FileCache fileCache = FileCache.getInstance();
                for (String file : cachedFiles) {
                    fileCache.addDatFileToCache(file, assets.open("cache/" + file));
                }
            } catch (IOException e) {
                Log.debugWithThrowable("Model", "copyAssetsCacheToDevice() Failed to copy assets cache", e);
            }
            // The flag is set even when the copy threw, so a failed copy is not retried until
            // checkLocaleChange removes the flag.
            PrefsGlobal.getInstance().putBoolean2(PREF_CACHED_FILES_COPIED, true);

        }
    }

    /**
     * The app's id (of the app info), "" when none.
     */
    public static String getAppId() {
        String id = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getAppCode();
        return id == null ? "" : id;
    }

    /**
     * The current event's code (its database name), "" when none.
     */
    public static String getEventId() {
        String id = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEventCode();
        return id == null ? "" : id;
    }

    /**
     * Get the cache path to use for this dataset.
     *
     * @param context
     *         App Context
     * @return Path where to store the cache
     */
    public static String getCachePath(Context context) {
        String cachePath;
        // External cache is used only when storage is usable and the external cache dir is
        // non-null. The returned path always ends with a separator.
        if (isExternalStorageUsable() && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().toString() + File.separator;
        } else {
            cachePath = context.getCacheDir().toString() + File.separator;
        }

        // Be sure that the cache path folder exists!
        File f = new File(cachePath);

        // A failed mkdirs is only logged; the path is still returned, so callers may get a folder
        // that does not exist.
        if (!f.exists() && !f.mkdirs()) {
            Log.debug("Model", "Could not create folder");
            Log.verbose("Model", "\t" + f);
        }
        return cachePath;
    }

    /**
     * Get the files location where files can be downloaded.
     *
     * @param context
     *         Application Context
     * @return Absolute path to the directory on the filesystem
     */
    public static String getFilesPath(Context context) {
        // Resolved once per process and kept; later changes in storage state do not move it.
        if (filesPath == null) {
            // Save on the externalStorage if we can
            if (isExternalStorageUsable()) {
                final File externalPath = context.getExternalFilesDir(null);
                if (externalPath != null) {
                    filesPath = externalPath.toString();
                }
            }
            // Falls back to internal files when external storage is not usable or
            // getExternalFilesDir returned null.
            if (TextUtils.isEmpty(filesPath)) {
                filesPath = context.getFilesDir().toString();
            }
        }
        return filesPath;
    }

    /**
     * Load the application title from our config file
     *
     * @param context
     *         Application Context
     * @return The title
     */
    @Deprecated
    public static String getAppTitle(Context context) {
        final Product product = Product.getInstance();
        // Without a Product instance the app_name resource is used.
        if (product != null) {
            com.pritelor.multievent.data.EventDTO event = product.getAppComponent(AppInfoProvider.class).createInfo().getEvent();
            if (event != null && event.getTitle() != null) {
                return event.getTitle();
            }
        }
        return context.getString(R.string.app_name);
    }

    /**
     * Load the application subtitle from our config file
     *
     * @return The subtitle, or an empty string
     */
    @Deprecated
    public static String getAppSubtitle() {
        String subtitle = "";
        final Product product = Product.getInstance();
        if (product != null) {
            subtitle = product.getAppComponent(AppInfoProvider.class).createInfo().getEventCode();
        }

        // Never returns null: a null or empty subtitle becomes "". Prefs builds its file name from
        // this value.
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = "";
        }
        return subtitle;
    }

    /**
     * Check if locale has changed and clear cached data if so.
     */
    public static void checkLocaleChange() {
        // Only the language code is compared (e.g. "en"), so en_US to en_GB does not count as a
        // change.
        final String locale = Locale.getDefault().getLanguage();
        // Defaults to the current language, so a first run with nothing saved is not treated as a
        // change.
        final String savedLocale = PrefsGlobal.getInstance().getString2(PREF_LOCALE, locale);
        if (!locale.equals(savedLocale)) {
            // Clear cached prefs and the copied files flag
            PrefsGlobal.getInstance().remove2(PREF_CACHED_FILES_COPIED);
            PrefsCache.getInstance().clear();
            // Only clears Prefs instances already created in this process.
            Prefs.clearAll();
        }

        // Saved on every call, changed or not.
        PrefsGlobal.getInstance().putString2(PREF_LOCALE, locale);
    }

    /**
     * Check if external storage can be used for storing files cache.
     *
     * @return True if external storage can be used.
     */
    private static boolean isExternalStorageUsable() {
        // External storage is allowed only when mounted and the device is not excluded below.
        boolean allowExternal = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        String deviceName = Build.PRODUCT;

        // Do not enable on volantis.
        if (deviceName.equals("volantis")) {
            allowExternal = false;
        }

        // Do not enable on htc_him devices.
        if (deviceName.startsWith("htc_him")) {
            allowExternal = false;
        }

        // Do not enable on 64bit devices
        if (ArrayUtil.contains(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a")) {
            allowExternal = false;
        }

        return allowExternal;
    }

    /**
     * Detect if the version of app has changed since last run (on this device).
     *
     * @return True if the version is new.
     */
    public static boolean hasVersionChanged() {
        // -1 doubles as "no value", read before the first-run save below.
        final int lastVersionCode = PrefsGlobal.getInstance().getInt2("lastversioncode", -1);
        final boolean isFirstInit = !PrefsGlobal.getInstance().contains2("lastversioncode");

        // First run stores the current version and returns false. Later runs never save here, so
        // callers must call saveLastVersionCode once a change is handled or it keeps reporting
        // true.
        if (isFirstInit) {
            // Store last version code
            saveLastVersionCode();
        }

        if (lastVersionCode == -1 && !isFirstInit) {
            // Key exists but holds no version code
            return true;
        } else {
            // Stored 41 with current 42 gives true; stored 42 with current 42 gives false.
            return lastVersionCode != -1 && lastVersionCode != Util.getVersionCode();
        }
    }

    /**
     * Notify listeners about updates to the data set.
     */
    private static void notifyDatabaseUpdateListeners() {
        // Make sure no other thread is modifying listener set.
        synchronized (databaseUpdateListeners) {
            // Callbacks run with the set locked. A listener must not add or remove listeners from
            // inside onDatabaseUpdateComplete while the set is being iterated.
            for (OnDatabaseUpdateCompleteListener listener : databaseUpdateListeners) {
                if (listener != null) {
                    listener.onDatabaseUpdateComplete();
                }
            }
        }
    }

    /**
     * Refresh the database.
     *
     * @param context
     *         Application Context
     * @param updateProjection
     *         Also update the projection
     */
    public static void refreshDatabase(final Context context, final boolean updateProjection) {
        // Step order is worker thread, then main thread (runDatabaseInitTasks), then worker again
        // (runPostUpdateTasks). The prefs cache is cleared once the key-value table is reloaded, so
        // neither the updates below nor a value read from the old table meanwhile reuse stale ones.
        ThreadManager.getInstance().execute(() -> {
            // Update key-value table
            Settings.reloadKeyValueTable();

            // the attendee API is chosen by the event's settings (its auth source): one being made
            // from the old ones (AttendeeApi.getInstance holds this lock) is dropped with them
            synchronized (AttendeeApi.class) {
                // Clear all prefs cache
                PrefsCache.getInstance().clear();
                AttendeeApi.clearInstances();
            }

            // Update tag and access restriction information
            new DatabaseAccessRestrictionUpdater().update(updateProjection);

            // Update session status table
            if (updateProjection) {
                // The session table is only ensured when the projection is updated.
                new DatabaseSessionStatusUpdater().ensureSessionTable();
            }

            // Run the initialization tasks
            runDatabaseInitTasks(context, updateProjection);
        });
    }

    /**
     * Run database initialization tasks that are linked specifically with update.
     *
     * @param context
     *         Application Context
     */
    @SuppressLint("MissingPermission")
    private static void runPostUpdateTasks(final Context context) {
        // Reload theme information
        Theme.clearCache();
        // Runs on a ThreadManager worker, so listeners and BadgeUpdate are fired off the main
        // thread.
        Theme.loadFromDatabase();

        ScreenHelper.clearCache();
        ScreenHelper.getInstance().reload();

        // Reschedule any lost reminders and intents (after upgrade for example)
        if (CONFIG.isRemindersEnabled()) {
            // Reminders are rescheduled once per fresh-boot flag; the flag is cleared before
            // rescheduling.
            if (PrefsGlobal.getInstance().getBoolean2("AlarmSetter.PREF_FRESH_BOOT", false)) {
                // Restore lost reminders
                PrefsGlobal.getInstance().putBoolean2("AlarmSetter.PREF_FRESH_BOOT", false);
                EventFavorites.rescheduleReminders();
            }
        }

        // Prepare the map tiles
        MapRegion.prepareMapTiles(context);

        // Update agenda item & calendar reminders
        DangerousPermissionHelper permissionHelper = new DangerousPermissionHelper(Manifest.permission.WRITE_CALENDAR);

        // Without WRITE_CALENDAR the calendar refresh is skipped without notice.
        if (permissionHelper.hasPermission()) {
            AgendaUtil.refreshRemindersAndCalendarItems(context);
        }

        // Notify database update listener
        notifyDatabaseUpdateListeners();

        // Trigger badge update (after favorite reminders have been synced)
        BusProvider.post(new BadgeUpdate());
    }

    /**
     * Run database initialization tasks asynchronously and notify when they have completed (on UI thread).
     *
     * @param context
     *         Application Context
     * @param updateProjection
     *         Also update the projection
     */
    private static void runDatabaseInitTasks(final Context context, final boolean updateProjection) {
        // Resets run on the main thread. DbInitTaskedFinished is posted before any post-update
        // task starts.
        Util.runOnMainThread(() -> {
            // Update projection columns
            Event.resetProjection();

            // Update the favorites configuration
            FavConfig.reset();

            // Update the shared date format
            DateUtil.reset();

            // Clear any generated object reflection information
            Reflect.cache.clear();

            // The HTML cache and theme assets are only rebuilt when the projection changes.
            if (updateProjection) {
                // Clear the html cache
                HtmlPage.clearCache();

                // Re-add themes to cache
                Theme.preloadAssets(null);
            }

            // Notify any service that is watching the initialization tasks
            BusProvider.post(new DbInitTaskedFinished());

            // Move back to a worker thread
            ThreadManager.getInstance().execute(() -> runPostUpdateTasks(context));
        });
    }

    /**
     * Add a listener to receive notifications after the database has been updated with new data.
     *
     * @param listener
     *         The listener to receive notifications
     */
    public static void addDatabaseUpdateListener(OnDatabaseUpdateCompleteListener listener) {
        // Null listeners are ignored; adding the same listener twice keeps one entry.
        if (listener != null) {
            synchronized (databaseUpdateListeners) {
                databaseUpdateListeners.add(listener);
            }
        }
    }

    /**
     * Remove a listener to receive notifications after the database has been updated with new data.
     *
     * @param listener
     *         The listener to that will be removed
     */
    public static void removeDatabaseUpdateListener(OnDatabaseUpdateCompleteListener listener) {
        if (listener != null) {
            synchronized (databaseUpdateListeners) {
                databaseUpdateListeners.remove(listener);
            }
        }
    }

    /**
     * Store the last version code.
     */
    public static void saveLastVersionCode() {
        // Pairs with hasVersionChanged; call after handling a version change.
        PrefsGlobal.getInstance().putInt2("lastversioncode", Util.getVersionCode());
    }

    /**
     * Interface to listen to when database updates are completed.
     */
    public interface OnDatabaseUpdateCompleteListener {
        /**
         * The database has updated with new data.
         */
        void onDatabaseUpdateComplete();
    }
}
