/*
 * Downloads zipped map overlay archives, unpacks them into the overlays folder and stores each
 * result in preferences so later requests for the same URL are answered at once. startDownload is
 * the entry point: it reuses an active download, answers from the stored path, reports no overlay
 * when offline or the URL is malformed, or else queues a FileDownloader on the download executor.
 * When a download finishes, onDownloadFinished unzips the archive, calls the caller's listener or
 * posts a map refresh, and drops the URL from the shared queue and active list. Registered
 * listeners receive download and unzip percentages and queue counts.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.http.UriCompat;
import com.selbero.azimov.fragments.Places_F;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.alert.AlertUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/***
 * Queued downloads of map tile archives.
 */
public class MapTileDownloader {

    /**
     * Lazily created single instance returned by getInstance; the static download and
     * isDownloading helpers go through it.
     */
    private static MapTileDownloader instance = null;

    /***
     * Listener that is notified of map tiles download.
     */
    public interface MapOverlayDownloadListener {
        /**
         * Receives the download percentage, computed in notifyProgress as 100 * current / total,
         * e.g. 512 of 2048 gives 25.
         */
        void onDownloadProgress(String url, int progress);

        /**
         * Receives the extraction percentage from the unzip progress callback in
         * onDownloadFinished, computed the same way as the download percentage.
         */
        void onUnzipProgress(String url, int progress);

        /**
         * Receives counts taken from the active URL list: equal counts after a queue change, and
         * one fewer completed than total when a download finishes.
         */
        void onQueueChanged(int completed, int total);
    }

    /**
     * Observers called by every notify method and by the unzip progress callback; they are added
     * and removed through addListener and removeListener.
     */
    private final ArrayList<MapOverlayDownloadListener> listeners = new ArrayList();

    // Currently running downloads
    private final List<String> activeUrls = new CopyOnWriteArrayList();

    // Downloads that should be run once possible
    private final Queue<FileDownloader> downloadQueue = new ConcurrentLinkedQueue();

    /**
     * Convenience entry point that forwards to startDownload on the shared instance.
     */
    public static void download(Context context, String url, final OnStringListener listener) {
        MapTileDownloader.getInstance().startDownload(context, url, listener);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MapTileDownloader getInstance() {
        if (instance == null) {
            instance = new MapTileDownloader();
        }

        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private MapTileDownloader() {
        // nothing
    }

    /***
     * Add a new listener
     */
    public void addListener(MapOverlayDownloadListener listener) {
        listeners.add(listener);
    }

    /***
     * Add a file download to the queue
     */
    public void addDownload(FileDownloader downloader) {

        // The queue and active list change together under the activeUrls lock, which startDownload
        // and onDownloadFinished also hold, so those methods see both updated together.
        synchronized (activeUrls) {
            downloadQueue.add(downloader);
            // The downloader's default URL is recorded here; isDownloading and the duplicate check
            // in startDownload look it up.
            activeUrls.add(downloader.getDefaultUrl());
        }

        // The downloader runs on the download executor, and its finish listener later calls
        // onDownloadFinished, which removes both entries added above.
        ThreadManager.getDownloadExecutor().execute(downloader);

        notifyDownloadsChanged();
    }

    /**
     * Returns the local archive file for a URL string, or null when the string is not a valid URL,
     * in which case startDownload leaves the running download's listener unchanged.
     */
    private File resolveOverlayFile(Context context, String url) {
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException ex) {
        }
        if (parsedUrl != null) {
            return buildOverlayFile(context, parsedUrl);
        } else {
            return null;
        }
    }

    private File buildOverlayFile(Context context, URL url) {
        // url.getFile() holds the URL path, and File.getName keeps its last segment, e.g.
        // "/maps/hall.zip" gives "hall.zip"; the folder string from MapOverlaysUtils is joined to
        // it by plain concatenation.
        String filename = new File(url.getFile()).getName();
        return new File(MapOverlaysUtils.getOverlaysFolder(context) + filename);
    }

    /**
     * Binds the file, URL, caller listener and downloader so the downloader can report back to
     * onDownloadFinished; startDownload calls this again to replace the listener of a running
     * download.
     */
    private OnFinishListener createFinishListener(final Context context, final File file,
                                                  final String url, final OnStringListener listener, final FileDownloader downloader) {
        return new OnFinishListener() {
            @Override
            public void onFinish(Boolean success) {
                onDownloadFinished(file, downloader, context, url, listener, success);
            }
        };
    }

    private void onDownloadFinished(File file, FileDownloader downloader,
                                    final Context context, final String url, OnStringListener listener, Boolean success) {
        // A null result from the downloader counts as a failure.
        if (success == null) {
            success = false;
        }
        // An unmodified remote file means the existing local file can be used.
        if (!success && file != null && downloader != null) {
            // A failed request still counts as success when the archive is already on disk and the
            // server answered 304 Not Modified, so the existing file is unpacked again.
            success = file.exists() && (downloader.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED);
        }

        String path = null;
        if (success) {
            // Unzipping runs only on success; otherwise path stays null, which the caller's
            // listener receives as a false result.
            path = unzipOverlay(context, file, new OnProgressListener() {
                @Override
                public void onProgress(final long current, final long total) {
                    for (Iterator<MapOverlayDownloadListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                        MapOverlayDownloadListener next = iterator.next();
                        // Converts extraction progress to a percentage for each registered
                        // listener, e.g. 30 of 120 gives 25.
                        next.onUnzipProgress(url, (int) (100 * current / total));
                    }
                }
            }, url);
        }

        // If listener provided, redirect to the overlay
        if (listener != null) {
            // The third argument is true here and false on every immediate result in
            // startDownload.
            listener.onResult(path != null, path, true);
        } else {
            // Only send the refresh request if there is no listener
            BusProvider.post(new Places_F.OnMapRefresh(url));
        }

        synchronized (activeUrls) {
            // Removal happens after the caller's listener has run, so isDownloading still reports
            // the URL during that callback.
            activeUrls.remove(url);
            downloadQueue.remove(downloader);
        }

        // Queue counts are sent after the URL and the downloader have left the bookkeeping.
        notifyDownloadFinished();
    }

    /***
     * unzip the raw zip file
     * @return unzipped directory path
     */

    public static String unzipOverlay(Context context, File zipFile, OnProgressListener listener, String url) {
        try {
            InputStream inputStream = new FileInputStream(zipFile);
            try {
                // The archive is opened as a ZipFile only to read its entry count and is then
                // closed; the separate input stream does the actual extraction.
                ZipFile zip = new ZipFile(zipFile);
                int size;
                try {
                    size = zip.size();
                } finally {
                    zip.close();
                }
                // The entry count is passed as the size argument that unzipToDirectory hands to
                // FileUtil.unzip for progress.
                return unzipToDirectory(context, inputStream, size, listener, url);
            } finally {
                // The input stream is closed whether extraction returns a path or throws.
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            Log.errorWithThrowable("MapTileDownloader", "unzipOverlay File: " + UriCompat.stringToSafeString(url), e);
        } catch (ZipException e) {
            Log.errorWithThrowable("MapTileDownloader", "unzipOverlay Zip:" + UriCompat.stringToSafeString(url), e);
        } catch (IOException e) {
            Log.errorWithThrowable("MapTileDownloader", "unzipOverlay IO:" + UriCompat.stringToSafeString(url), e);
        }

        // Reached after any of the logged failures; onDownloadFinished then reports no path.
        return null;
    }

    /***
     * unzip the raw zip file
     * @return unzipped directory path
     */

    public static String unzipToDirectory(Context context, InputStream inputStream, long uncompressedSize, OnProgressListener listener, String url) {
        // Extraction writes into the overlays folder itself, while the returned path is the
        // subfolder named after the archive.
        File overlaysDir = new File(MapOverlaysUtils.getOverlaysFolder(context));
        Uri parsedUrl = Uri.parse(url);

        String pathSegment = parsedUrl.getLastPathSegment();
        // A URL with no path segment yields null before anything is extracted.
        if (pathSegment == null) {
            return null;
        }

        // The directory is named up to the first dot, or the whole segment if there is none, e.g.
        // "hall.v2.zip" gives "hall".
        int dotIndex = pathSegment.indexOf('.');
        String pathSegmentWithoutExtension = dotIndex >= 0 ? pathSegment.substring(0, dotIndex) : pathSegment;
        File unzippedDirectory = new File(overlaysDir, pathSegmentWithoutExtension);

        try {

            Log.info("UNZIP", "start...");
            long start = System.currentTimeMillis();
            // FileUtil.unzip reads the whole stream into overlaysDir and reports progress to the
            // listener.
            FileUtil.unzip(inputStream, overlaysDir, uncompressedSize, listener);
            Log.info("UNZIP", System.currentTimeMillis() - start + "ms");

        } catch (MalformedURLException e) {
            Log.error("MapTileDownloader", "unzipOverlay Wrong url: " + UriCompat.uriToSafeString(parsedUrl));
            return null;
        } catch (FileNotFoundException fnf) {
            Log.error("MapTileDownloader", "unzipOverlay File not found: " + UriCompat.uriToSafeString(parsedUrl));
            return null;
        } catch (IOException ioe) {
            Log.error("MapTileDownloader", "unzipOverlay Failed to unzip: " + UriCompat.uriToSafeString(parsedUrl));
            return null;
        } catch (SecurityException e) {
            Log.debug("MapTileDownloader", e.getMessage());
            // Any extraction failure skips recording the path.
            return null;
        }

        // For "hall.v2.zip" this is the absolute path of the overlays folder's "hall" subfolder.
        String absPath = unzippedDirectory.getAbsolutePath();

        // Store flag to avoid duplicated gets.
        Prefs.getDefault().putString2(getDownloadedKey(url), absPath);

        // startDownload later returns this same stored path without downloading again.
        return absPath;
    }

    /**
     * Preference key marking a URL as unpacked, formed by appending "_tiles_downloaded", e.g.
     * "hall.zip" gives "hall.zip_tiles_downloaded".
     */
    public static String getDownloadedKey(String url) {
        return url + "_tiles_downloaded";
    }


    /**
     * Checks the active URL list, which holds each queued downloader's default URL until its
     * download finishes.
     */
    public static boolean isDownloading(String url) {
        return MapTileDownloader.getInstance().activeUrls.contains(url);
    }

    /**
     * Called from the per-download progress listener built in startDownload, with that download's
     * URL bound.
     */
    private void notifyProgress(String url, long current, long total) {
        for (MapOverlayDownloadListener next : listeners) {

            next.onDownloadProgress(url, (int) (100 * current / total));
        }
    }

    /**
     * Tries five outcomes in order: reuse an active download, report failure for a malformed URL,
     * answer from the stored path, report no overlay when offline, or queue a new download. The
     * stored-path check comes before the network check, so an overlay that is already unpacked is
     * still served offline.
     */
    public void startDownload(final Context context, final String url, OnStringListener listener) {

        synchronized (activeUrls) {
            // If already downloading, update the download finishing listener
            if (activeUrls.contains(url)) {
                // Replace the listener of the queued download
                Iterator it = downloadQueue.iterator();
                // When the URL is active and the queue is not empty, the method returns here
                // without starting another download, whether or not the head entry matched; with
                // an empty queue it continues below.
                if (it.hasNext()) {
                    FileDownloader downloader = (FileDownloader) it.next();

                    // Compare with custom url instead of the default url
                    if (url.equals(downloader.getUrl())) {
                        // Rebuilds the finish listener around the new caller listener so that the
                        // running download reports to it.
                        final File file = resolveOverlayFile(context, url);
                        if (file != null) {
                            downloader.setFinishListener(createFinishListener(context, file, url, listener, downloader));
                        }
                    }

                    return;
                }
            }
        }

        final String cachedKey = getDownloadedKey(url);

        // Check that the url is valid
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException ex) {
            // Redirect to no-overlay map
            if (listener != null) {
                // A malformed URL is reported as a failed immediate result and is never queued.
                listener.onResult(false, null, false);
            }

            notifyDownloadsChanged();
            return;
        }

        // If already downloaded, just redirect to the overlay
        if (Prefs.getDefault().contains2(cachedKey)) {
            // Reads the absolute directory path that unzipToDirectory stored.
            String path = Prefs.getDefault().getString2(cachedKey, null);

            // Redirect to the overlay immediately
            if (listener != null) {
                listener.onResult(true, path, false);
            }

            notifyDownloadsChanged();
            return;
        }

        /* If offline, call listener with false - means no map overlay
        *  Map will load without overlay
        * */
        if (!NetworkUtil.isNetworkAvailable()) {
            if (listener != null) {
                // The toast appears only when a listener is waiting and the context is an
                // Activity.
                if (context instanceof Activity) {
                    AlertUtil.createToast()
                            .setMessage(SEMANTICS.mapOverlayUnavailableToast())
                            .show();
                }
                listener.onResult(false, null, false);
            }

            notifyDownloadsChanged();
            return;
        }

        // Forwards byte progress for this URL to the registered overlay listeners.
        final OnProgressListener progressListener = new OnProgressListener() {
            @Override
            public void onProgress(long current, long total) {
                notifyProgress(url, current, total);
            }
        };

        // create download request
        File file = buildOverlayFile(context, parsedUrl);
        // The requested URL is given to the downloader, and the duplicate check compares it
        // through getUrl when replacing listeners.
        FileDownloader downloader = new FileDownloader(file, url, progressListener);

        // The finish listener needs the downloader itself to read its status code, so it is set
        // after construction.
        downloader.setFinishListener(createFinishListener(context, file, url, listener, downloader));

        addDownload(downloader);

        // Listeners now see the new URL counted in both queue numbers.
        notifyDownloadsChanged();
    }

    public void notifyDownloadsChanged() {
        for (MapOverlayDownloadListener next : listeners) {
            // Passes the active URL count as both completed and total.
            next.onQueueChanged(activeUrls.size(), activeUrls.size());
        }
    }

    public void notifyDownloadFinished() {
        for (MapOverlayDownloadListener next : listeners) {
            // Reports one fewer completed than total, based on the active list after the finished
            // URL has been removed.
            next.onQueueChanged(activeUrls.size() - 1, activeUrls.size());
        }
    }

    public void removeListener(MapOverlayDownloadListener listener) {
        listeners.remove(listener);
    }
}
