package com.selbero.azimov.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Caches downloaded files on disk and drawables in an in-memory LRU cache.
 * Used as a singleton.
 */
@Deprecated
public final class FileCache {

    // listeners by file name
    private final Hashtable<String, List<WeakReference<Listener>>> listenersByFileName = new Hashtable<String, List<WeakReference<Listener>>>();

    /**
     * Notified when a file is available or its download has completed
     *
     */
    public interface Listener {

        /**
         * The file result
         *
         * @param wasDownloaded if the result comes from a finished download
         * @param url           the url for the file
         * @param f             (Android) the file object, if available
         * @param statusText    Description of the file status
         */
        void onFileResult(String url, File f, String statusText, boolean wasDownloaded);
    }

    public interface ListenerBitmap {

        /**
         * @param url      The image url
         * @param bitmap   The bitmap, or null if not available
         * @param asBitmap Returned as a bitmap
         */
        void onBitmapResult(String url, Bitmap bitmap, boolean asBitmap);

    }

    public interface DrawableRunnable {
        @Nullable
        Drawable run();
    }

    // singleton instance
    private static FileCache instance;

    /**
     * Nothing is cached for a null drawable, in multi-event mode, or when the app identifier is
     * empty.
     */
    public static void cacheDrawable(String url, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (MultiEventMode.isActive()) {
            return;
        }
        final String cacheSuffix = getCacheSuffix();
        if (Util.isNotEmpty(cacheSuffix)) {
            // The app identifier is part of the key, so the same url under different identifiers
            // keeps separate entries.
            final String key = url + "_" + cacheSuffix;
            getInstance().memoryCache.put(key, drawable);
        }
    }

    /**
     * A failed mkdirs is only logged; later file writes into cacheDir will fail instead.
     */
    private FileCache(final String cachePath) {
        // folder for the cache
        cacheDir = new File(cachePath);
        // make sure the folder exists
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Log.debug("com.selbero.azimov.util.FileCache", "Could not create folder");
                Log.verbose("com.selbero.azimov.util.FileCache", "\t" + cacheDir);
            }
        }
        /* Max available memory in KB */
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        /* Use a tenth of it for the memory cache */
        final int cacheSize = maxMemory / 10;
        // Example: a 256 MB heap gives 262144 KB, so the cache holds about 26214 KB.
        Log.verbose("com.selbero.azimov.util.FileCache", "Memory Cache Size = " + cacheSize + "Kb");
        /* initialize the cache */
        memoryCache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable drawable) {
                // Sizes are in KB to match the capacity; a drawable under 1 KB counts as 0.
                return (int) (ImageUtil.getDrawableSize(drawable) / 1024);
            }
        };
    }

    private final File cacheDir;

    private final LruCache<String, Drawable> memoryCache;

    /**
     * Returns the cache file for a path, named after the SHA-256 digest of
     * the path.
     */
    private File fileFor(final String path) {
        // The file name is the 64-character SHA-256 hex of the path plus ".dat".
        return new File(cacheDir + "/" + hashedFileName(path));
    }

    private static String getCacheSuffix() {
        AppInfoProvider appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider.class);
        String cacheSuffix = appInfoProvider.createInfo().getEventCode();
        cacheSuffix = TextUtils.isEmpty(cacheSuffix) ? "" : cacheSuffix;
        return cacheSuffix;
    }

    public static FileCache getInstance() {
        if (instance == null) {
            // Created lazily on first use with the model's cache path.
            instance = new FileCache(Model.getCachePath(Controller.getAppContext()));
        }
        return instance;
    }

    public static Drawable getCachedDrawable(String url) {
        if (MultiEventMode.isActive()) {
            // Returns null in multi-event mode or when the app identifier is empty, even if an
            // entry was stored earlier.
            return null;
        }
        String cacheSuffix = getCacheSuffix();
        if (!TextUtils.isEmpty(cacheSuffix)) {
            String cacheKey = url + "_" + getCacheSuffix();
            return getInstance().memoryCache.get(cacheKey);
        }
        return null;
    }

    public static Drawable getOrLoadDrawable(String url, DrawableRunnable runnable) {
        Drawable drawable = FileCache.getCachedDrawable(url);
        if (drawable == null) {
            // The runnable runs only on a miss; a null result is not cached, so the next call runs
            // it again.
            drawable = runnable.run();
            FileCache.cacheDrawable(url, drawable);
        }
        return drawable;
    }

    private String hashedFileName(final String path) {
        return MathUtil.sha256(path) + ".dat";
    }

    /**
     * Add .dat file to the cache
     *
     * @param fileName - .dat file name
     * @param input    - input steam
     */
    public void addDatFileToCache(String fileName, InputStream input) {
        // The name is used as given, not hashed, so hasFile and fetchFile find it only if it
        // already matches the hashed name.
        File file = new File(cacheDir + "/" + fileName);
        try {
            FileUtil.writeStreamToFile(input, file);
        } catch (IOException ex) {
            // The IOException is logged and not rethrown, so callers cannot tell whether the write
            // succeeded.
            Log.debugWithThrowable("com.selbero.azimov.util.FileCache", "addDatFileToCache", ex);
            if (file.exists() && !file.delete()) {
                Log.debug("com.selbero.azimov.util.FileCache", "Could not delete partial file");
            }
        }
    }

    /**
     * Clear the memory cache.
     */
    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /**
     * Test if the file for the given path is in the disk cache
     *
     * @param filePath The file path
     * @return True if the file is in the cache
     */
    public boolean hasFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return fileFor(filePath).exists();
    }

    /**
     * Get the file asynchronously.
     */
    public final File getFile(final String filePath, final Listener fileCacheListener) {
        return fetchFile(filePath, fileCacheListener, null, false, false, false);
    }

    public final File fetchFile(final String host, final Listener fileCacheListener, final OnProgressListener onProgressListener, final boolean basicAuth, final boolean forceOriginalName, final boolean overrideCache) {
        if (TextUtils.isEmpty(host))
            return null;
        // return the hash file object, downloads will be handled asynchronously later
        final File f;
        if (forceOriginalName) {
            final String fileName = host.substring(host.lastIndexOf("/"));
            f = new File(cacheDir + "/" + fileName);
        } else {
            f = fileFor(host);
        }
        // A download is needed when forced, or when the file is missing or zero bytes long.
        if (overrideCache || !f.exists() || f.length() <= 0) {
            final String fileName = f.getName();
            // Only one download runs per file name. Later callers join its listener list instead
            // of starting another.
            synchronized (listenersByFileName) {
            if (!listenersByFileName.containsKey(fileName)) {
                final List<WeakReference<Listener>> listeners = Collections.synchronizedList(new LinkedList<WeakReference<Listener>>());
                // Listeners are held weakly, so one that nothing else references may be collected
                // before the download finishes.
                listeners.add(new WeakReference<>(fileCacheListener));
                listenersByFileName.put(fileName, listeners);
                // On completion every live listener gets wasDownloaded = true. The entry is then
                // removed so a later fetch can start a new download.
                ThreadManager.getInstance().execute(new FileDownloader(f, host, onProgressListener, basicAuth, "") {
                    @Override
                    public void onRequestComplete(final boolean downloaded) {
                        final File file = getFile();
                        final File availableFile = downloaded ? file : file.exists() ? file : null;
                        final List<WeakReference<Listener>> cacheListeners;
                        synchronized (listenersByFileName) {
                            cacheListeners = listenersByFileName.get(file.getName());
                            listenersByFileName.remove(file.getName());
                        }
                        if (null != cacheListeners) {
                            for (WeakReference<Listener> currentListener : cacheListeners) {
                                final Listener listener = currentListener.get();
                                if (listener != null) {
                                    listener.onFileResult(getDefaultUrl(), availableFile, "", true);
                                }
                            }
                        }
                    }
                });
            } else if (fileCacheListener != null) {
                final List<WeakReference<Listener>> listeners = listenersByFileName.get(fileName);
                if (null != listeners) {
                    listeners.add(new WeakReference<>(fileCacheListener));
                }
            }
            }
        }

        // The caller's listener is always also called right away with wasDownloaded = false. It
        // gets the existing file, which may be the old copy while overrideCache re-downloads, or
        // null.
        if (f.exists()) {
            if (fileCacheListener != null) {
                fileCacheListener.onFileResult(host, f, "", false);
            }
            return f;
        }
        if (fileCacheListener != null) {
            fileCacheListener.onFileResult(host, null, "", false);
        }
        return null;
    }

    public final File getFileIfExists(final String host) {
        if (hasFile(host)) {
            // An existing but empty file still starts a background download here.
            return getFile(host, null);
        }
        return null;
    }

    /**
     * Downloads a file synchronously and returns the result.
     */
    public final File downloadFileSync(final String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        File f = fileFor(host);
        if (!f.exists() || f.length() <= 0) {
            // Runs the downloader on the calling thread and returns only after it ends; null if no
            // file is left.
            new FileDownloader(f, host, null, false, "").run();
        }
        if (f.exists()) {
            return f;
        }
        return null;
    }
}
