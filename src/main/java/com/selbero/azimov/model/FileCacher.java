package com.selbero.azimov.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;

import java.io.File;

/**
 * Downloads files from the web and caches them locally
 */
@Deprecated
public class FileCacher {

    public static ProgressDialog progressDialog;
    private File directory;
    private String url;

    private String extension;
    private FileCache.Listener listener;
    private OnProgressListener progressListener;
    private String fileNamePrefix;
    private String mimeType;
    private String extraParams;
    private boolean resumable;

    /**
     * @param context
     * @param url
     * @param resumable
     */
    public FileCacher(Context context, String url, boolean resumable) {
        this.url = url;
        this.resumable = resumable;

        // Initialize the cache path
        this.directory = new File(com.selbero.azimov.model.Model.getCachePath(context) + "files" + File.separator);
        if (!this.directory.exists()) {
            if (!this.directory.mkdirs()) {
                Log.debug("azimov.FileCacher", "FileCacher: makedirs failed for: " + this.directory);
            }
        }
    }

    /**
     * Instantiate a cacher
     *
     * @param context
     * @param url
     * @param resumable     whether the download may be resumed
     * @param fileExtension The desired extension for the file (default: pdf)
     */
    public FileCacher(Context context, String url, boolean resumable, String fileExtension) {
        this(context, url, resumable);
        this.extension = fileExtension;
    }

    /**
     * Instantiate a cacher
     *
     * @param context
     * @param url          file url
     * @param resumable    whether the download may be resumed
     * @param extension    The desired extension for the file (default: pdf)
     * @param filePrefix   The desired prefix for the file (default is blank string)
     */
    public FileCacher(Context context, String url, boolean resumable, String extension, String filePrefix) {
        this(context, url, resumable, extension);
        this.fileNamePrefix = filePrefix;

    }

    /**
     * build the file name based on the set parameter
     *
     * @return the file name
     */
    private String buildFileName() {
        // The file name is the cache key: optional prefix, a dot, sha256 of the URL, then the
        // extension. For example, prefix "doc" with no extension gives "doc.<hash>.pdf". Changing
        // the prefix or extension misses any file already cached for that URL.
        String fileName;
        // try to see if the filePrefix was set
        if (!TextUtils.isEmpty(fileNamePrefix)) {
            // if so, add a "." to the end and hash
            fileName = fileNamePrefix + "." + MathUtil.sha256(url);
        } else {
            fileName = "" + MathUtil.sha256(url);
        }
        if (!TextUtils.isEmpty(extension)) {
            fileName += "." + extension;
        } else {
            fileName += ".pdf";
        }
        return fileName;
    }

    /**
     * Make sure the PDF is cached locally
     *
     * @param context        The context to work with.
     * @param url            The remote URL to request.
     * @param resumable      whether the download may be resumed
     * @param listener       The listener for completion.
     * @param progressListener The progress listener for updates.
     */
    public static void fetchPdf(Context context, String url,boolean resumable, String filePrefix, FileCache.Listener listener,
                                OnProgressListener progressListener) {
        // An empty credentials string is passed on to setAuthorization.
        fetchFile(context, url, resumable, filePrefix, listener, progressListener, "");
    }

    /**
     * Fetch file. Make sure the file is cached locally
     * @param context
     * @param url
     * @param resumable
     * @param listener
     * @param progressListener
     * @param credentials
     */
    public static void fetchFile(Context context, String url, boolean resumable, String filePrefix, FileCache.Listener listener,
                                OnProgressListener progressListener, String credentials) {

        // sets default extension to pdf
        FileCacher cacher = new FileCacher(context, url, resumable, "pdf", filePrefix);
        cacher.setListener(listener);
        cacher.setProgressListener(progressListener);
        cacher.setMimeType("application/pdf");
        cacher.setExtraParams(credentials);
        cacher.obtainFile();
    }

    private File getTargetFile() {
        return new File(directory + File.separator + buildFileName());
    }

    private File getTempFile() {
        return new File(directory + File.separator + buildFileName() + ".temp");
    }

    private void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * @return true if the file is already cached
     */
    public boolean isCached() {
        File target = getTargetFile();
        return target.exists();
    }
    /**
     * Obtain a PDF, start download if needed
     *
     * @return The file if present, otherwise null
     */
    public synchronized File obtainFile() {
        // On a cache hit the listener is called right away on the calling thread with false as its
        // last argument. The download callback passes true.
        final File target = getTargetFile();
        if (target.exists()) {
            if (this.listener != null) {
                listener.onFileResult(this.url, target, "", false);
            }
            return target;
        }

        // Get a local temp file
        File tempFile = getTempFile();

        // Make sure we delete the partial
        if (tempFile.exists() && !tempFile.delete()) {
            Log.debug("azimov.FileCacher", "getFile: Could not delete temp: " + target);
        }

        // The download goes to the temp file and is renamed into place only on success. This way
        // target exists only once complete, which is what isCached and the cache-hit check rely
        // on.
        FileDownloader downloader = new FileDownloader(tempFile, this.url, this.progressListener, this.resumable, mimeType) {
            @Override
            public void onRequestComplete(boolean success) {
                if (success) {
                    // delete the old file before moving the download in place
                    if (target.exists()) {
                        if (!target.delete()) {
                            Log.debug("azimov.FileCacher", "getFile: Could not delete old: " + target + "");
                        }
                    }

                    File file = getFile();
                    // A failed rename is only logged. The listener still receives target, which
                    // may then not exist.
                    if (!file.renameTo(target)) {
                        Log.debug("azimov.FileCacher", "getFile: Could not rename old: " + target + "");
                    }
                    if (FileCacher.this.listener != null) {
                        FileCacher.this.listener.onFileResult(getDefaultUrl(), target, "", true);
                    }

                } else {
                    if (FileCacher.this.listener != null) {
                        // On failure the listener gets a null file and the downloader's response
                        // message.
                        FileCacher.this.listener.onFileResult(getDefaultUrl(), null, getResponseMessage(), true);
                    }
                }
            }
        };

        //sets authorization if it was set previously to download from a secured url
        downloader.setAuthorization(extraParams);

        // queue download task
        ThreadManager.getInstance().execute(downloader);

        // Return null since now we know it is processing
        return null;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @param listener Listener for completion of file get
     */
    synchronized public void setListener(FileCache.Listener listener) {
        this.listener = listener;
    }

    /**
     * @param progressListener Listener for progress of download
     */
    synchronized public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

}
