package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Doc;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP API call request to get a document.
 */
public class GetDocumentsRequest {

    // Formats a size in bytes as a human-readable string (B, KB or MB)
    private String formatFileSize(String fileSize){
        StringBuilder sb = new StringBuilder();
        // With Android's org.json, optString on a JSON null returns the text "null". That text is
        // treated like a missing size.
        if(TextUtils.isEmpty(fileSize) || fileSize.equals("null")){
            return "";
        }
        // A non-numeric size yields an empty string rather than an error.
        Long kb = MathUtil.parseLongOrDefault(fileSize, null);
        if(kb == null){
            return "";
        }
        // The value is taken as bytes and divided with integer truncation: 1536 gives "1 KB" and
        // 5000000 gives "4 MB".
        if(kb < 1024){
            sb.append(kb).append(" B");
        } else if (kb<(1024 * 1024)){
            sb.append((kb) / 1024).append(" KB");
        } else {
            sb.append((kb) / 1024  / 1024).append(" MB");
        }
        return sb.toString();
    }

    /**
     * Parse the JSON response, create a Doc object.
     */
    public Doc parseDoc(String response) {
        // Returns null for an empty response or malformed JSON, so callers must handle both.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);

                // Data fields could be either `name`/`FileName`, `id`/`Id` or `size`/`Size`.
                String fileName = object.optString("name");
                // optString returns "" for an absent key. The capitalised key is therefore used
                // whenever the lowercase one is missing or empty.
                fileName = TextUtils.isEmpty(fileName) ? object.optString("FileName") : fileName;

                String fileId = object.optString("id");
                fileId = TextUtils.isEmpty(fileId) ? object.optString("Id") : fileId;

                String size = object.optString("size");
                size = TextUtils.isEmpty(size) ? object.optString("Size") : size;

                Doc document = new Doc(fileName, fileId, formatFileSize(size));
                // A missing url leaves an empty string, not null.
                document.setUrl(object.optString("url"));

                return document;
            } catch (JSONException e) {
                Log.debugWithThrowable("GetDocumentsRequest", "getDoc", e);
            }
        }

        return null;
    }

    /**
     * Get the URL of the document to fetch.
     */
    protected String getDocPath(String subfolder, String cacheId, Doc document) {
        // The base version ignores subfolder and cacheId and uses the URL taken from the parsed
        // response.
        return document.getUrl();
    }

    /**
     * Get the subfolder to store the asset in.
     */
    protected String getSubfolder() {
        return "";
    }

    /**
     * Download the document, issuing a callback when it is complete.
     */
    protected void downloadDocument(Context context, String subfolder, String cacheId, Doc document, FileCache.Listener listener, OnProgressListener progressListener) {
        // The storage subfolder comes from getSubfolder(). The subfolder argument only reaches
        // getDocPath.
        FileCacher.fetchFile(
                context,
                getDocPath(subfolder, cacheId, document),
                isCacheEnabled(),
                document.getId(),
                listener,
                progressListener, getSubfolder());
    }

    /**
     * Check if the file is cached.
     *
     * @return true if cached
     */
    public boolean cacheDocument(Context context, String subfolder, String cacheId, Doc document) {
        String path = getDocPath(subfolder, cacheId, document);
        // Only checks the cache under the document id with a "pdf" extension. Nothing is
        // downloaded.
        FileCacher cacher = new FileCacher(context, path, isCacheEnabled(), "pdf", document.getId());
        return cacher.isCached();
    }

    /**
     * Whether the cache for the specified files is enabled.
     */
    protected Boolean isCacheEnabled() {
        // Caching follows the mandatory-authentication setting, which also decides whether
        // fetchDocument performs token checks.
        return CONFIG.isAuthenticationMandatoryForDocuments();
    }

    /**
     * Show an error to the user when the document could not be fetched.
     */
    public void showError(Activity activity, String error) {
        showNetworkAlert(activity, error);
    }

    public void showNetworkAlert(Activity activity, String error) {
        // The error text is not shown. A dialog appears only when the device is offline; otherwise
        // nothing is displayed.
        if (!NetworkUtil.isNetworkAvailable()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.no_network_title)
                    .setMessage(R.string.no_network_message)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * Fetch the document and issue a callback when it is ready.
     */
    public void fetchDocument(Activity activity,
                              String subfolder,
                              String cacheId,
                              Doc document,
                              FileCache.Listener listener,
                              OnProgressListener progressListener) {

        // With the endpoint or the cache disabled, the download starts without any token check.
        if (!EbApiEndpoint.live_authenticate.isEnabled() || !isCacheEnabled()) {
            downloadDocument(activity, subfolder, cacheId, document, listener, progressListener);
            return;
        }

        // Token checks only apply when the [live_authenticate] endpoint is enabled.
        final String csrfToken = Sync.getToken();
        if (TextUtils.isEmpty(csrfToken)) {
            // Without a token, redirect user to login scene only if authorization is marked as mandatory
            if (CONFIG.isAuthorizeMandatory()) {
                BusProvider.post(new Nav("/login"));
            }

            // The listener always receives a failed result here, with a null file and an empty
            // message.
            listener.onFileResult(null, null, "", false);
            return;
        }

        // Device is offline, skip the token refresh.
        if (!NetworkUtil.isNetworkAvailable()) {
            downloadDocument(activity, subfolder, cacheId, document, listener, progressListener);
            return;
        }

        final long expires = Sync.getTokenExpires("");
        // Expiry is compared in epoch milliseconds. An unexpired token goes straight to the
        // download.
        if (System.currentTimeMillis() > expires) {
            SyncRefreshTokenRequest.refreshToken((success, statusCode) -> {
                // If the activity is gone or finishing, the listener is never called.
                if (activity != null && !activity.isFinishing()) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                // If token refresh is successful, continue with the file download.
                                downloadDocument(activity, subfolder, cacheId, document, listener, progressListener);
                            } else {
                                // Only a 401 sends the user to login, and only when authorization
                                // is mandatory. Every other failure just reports a failed result.
                                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && CONFIG.isAuthorizeMandatory()) {
                                    BusProvider.post(new Nav("/login"));
                                }

                                listener.onFileResult(null, null, "", false);
                            }
                        }
                    });
                }
            });
        } else {
            downloadDocument(activity, subfolder, cacheId, document, listener, progressListener);
        }
    }
}
