/*
 * Builds one HTTP request with OkHttp and hands the response text to a single listener. Callers
 * configure it through the fluent with/as methods, then call schedule, which runs run on a thread
 * pool with a shared client, or call execute with their own client. buildRequest picks the method,
 * builds the body through buildBody, and builds the URL through buildUrl; GET and DELETE put
 * params in the query string. Responses arrive on OkHttp's callback thread: onResponse records the
 * code, may stop early through responseCheck, stores the date key, reads the body, and
 * handleFinish then onFinish pass it to the listener. onJsonArray and onJsonObject wrap the
 * listener so that it parses JSON.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;

import com.pritelor.core.http.UriCompat;
import com.pritelor.core.http.okhttp.EbOkHttp;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.listeners.BooleanRunnableInt;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest implements Runnable, Callback {

    /**
     * Shared by every instance; built once in getClient from the first caller's context and app
     * info, then reused.
     */
    protected static OkHttpClient client;

    /**
     * Collects headers, method and URL across the configuration calls; buildRequest builds the
     * final Request from it.
     */
    protected final Request.Builder headersBuilder = new Request.Builder();

    protected final Context context;

    protected final AppInfoProvider appInfoProvider;
    /**
     * The uri to call.
     */
    protected final Uri uri;
    /**
     * Flag to add the pid parameter to the request.
     */
    protected boolean includePid = false;

    /**
     * Flag to set if we are sending a request for JSON content.
     */
    protected boolean acceptsJson = false;

    /**
     * Preference key whose stored value is sent as the "version" param, and which is updated from
     * the "version" field of JSON object responses.
     */
    private String versionPrefKey;

    private String versionParamName = "version";

    /**
     * When set, a successful response stores the current UTC time under this preference key.
     */
    private String dateKey;

    protected String method = "POST";
    private String mediaType = null;
    protected OnStringListener listener = null;
    private File file = null;
    private String bodyText = null;

    /**
     * When non-empty, names the response field that holds the JSON result.
     */
    private String dataKey;

    /**
     * A cached body: set by withJsonArray or by the first buildBody call, and reused on later
     * sends.
     */
    private RequestBody body = null;
    private JSONObject jsonBody = null;

    private Map<String, Object> params = new HashMap<>();

    private String storedVersion;

    private BooleanRunnableInt responseCheck;

    /**
     * The product id (event code) of the current event when the request was made; requests that
     * keep per-event state (e.g. tokens in the event preference) read it.
     */
    protected String mPid;

    /**
     * Text of a JSON post body set for the request. While it is null, a JSON body is built again
     * from the current params on each send (e.g. with a new token), instead of the kept one.
     */
    protected String mPost;

    /**
     * HTTP status code of the last response, -1 before one arrived or when the call failed.
     */
    private int responseCode = -1;

    /**
     * Body text of the last response, handed to the listener by onFinish.
     */
    private String responseText;

    protected ApiRequest(Context context, String uri, AppInfoProvider appInfoProvider) {
        this.context = context;
        this.uri = Uri.parse(uri);
        this.appInfoProvider = appInfoProvider;
        // The event code is captured here, at construction; buildParams reads a fresh one when it
        // adds the pid.
        this.mPid = appInfoProvider.createInfo().getEventCode();
    }

    public static ApiRequest create(Context context, String url) {
        AppInfoProvider appInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider.class);
        return new ApiRequest(context, url, appInfoProvider);
    }

    public ApiRequest withTextBody(String body) {
        this.bodyText = body;

        return this;
    }

    public ApiRequest asJson() {
        this.mediaType = "application/json";
        return this;
    }

    public ApiRequest asPng() {
        this.mediaType = "image/png";
        return this;
    }

    public ApiRequest withListener(OnStringListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The form type is set only when no type was chosen yet, so asJson called before this keeps
     * JSON. The map is stored as passed, and buildParams later adds version and pid entries to it.
     */
    public ApiRequest withParams(Map<String, Object> params) {

        if (this.mediaType == null) {
            this.mediaType = "application/x-www-form-urlencoded";
        }

        if (params == null) {
            this.params = new HashMap<>();

        } else {
            this.params = params;
        }

        return this;
    }

    public ApiRequest withVersion(String versionKey) {
        this.versionPrefKey = versionKey;
        // The version is read at configuration time, not at send time.
        this.storedVersion = Prefs.getDefault().getString2(versionKey, null);
        return this;
    }

    public ApiRequest delete() {
        this.method = "DELETE";
        return this;
    }

    public ApiRequest get() {
        this.method = "GET";
        return this;
    }

    /**
     * Params are merged into the given object, which may be the caller's jsonBody; an entry that
     * JSONObject rejects is skipped.
     */
    protected final RequestBody buildJsonBody(Map<String, Object> params, JSONObject json) {

        for (Map.Entry kvp : params.entrySet()) {
            try {
                json.put((String) kvp.getKey(), kvp.getValue());

            } catch (JSONException e) {
                // nada
            }
        }

        return RequestBody.create(json.toString(), EbOkHttp.jsonMediaType);
    }

    protected final RequestBody buildFormBody(Map<String, Object> params) {

        // This builds a multipart form-data body, not URL-encoded text, even when the form media
        // type was requested.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Null values are left out instead of being sent as the text "null".
            if (value == null) {
                continue;
            }
            multipartBuilder.addFormDataPart(entry.getKey(), value.toString());
        }

        MultipartBody multipartBody = multipartBuilder.build();

        // The multipart body is written out once and wrapped again with its own content type,
        // which includes the boundary; a write failure returns null.
        final Buffer buffer = new Buffer();
        try {
            multipartBody.writeTo(buffer);

        } catch (IOException e) {
            return null;
        }

        return RequestBody.create(
                buffer.readUtf8(),
                multipartBody.contentType());
    }

    protected Request buildRequest() {

        if (acceptsJson) {
            headersBuilder.addHeader("Accept", "application/json");
        }

        switch (this.method) {
            case "POST":
            case "PUT":
            case "PATCH":
            case "DELETE":
                RequestBody body = buildBody();
                if (body == null) {
                    // OkHttp refuses a null body for POST, PUT and PATCH, so an empty one is sent
                    // when nothing was configured.
                    body = RequestBody.create(new byte[0]);
                }

                headersBuilder.method(this.method, body);
                break;

            case "GET":
            case "HEAD":
                headersBuilder.method(this.method, null);
                break;

            default:
                // Thrown inside execute, whose catch turns it into a failed result for the
                // listener.
                throw new IllegalArgumentException("Unsupported HTTP method: " + this.method);
        }

        Uri effectiveUri = buildUrl();

        return headersBuilder.url(effectiveUri.toString())
                .build();
    }

    protected OkHttpClient getClient() {
        // Lazy creation with default pins, app info headers and an HTTP cache on the context.
        if (client == null) {

            EbOkHttp.Builder builder = new EbOkHttp.Builder();

            builder.withDefaultPins();
            builder.withAppInfo(appInfoProvider, true);
            builder.withCache(context);

            client = builder.build();
        }

        return client;
    }

    /**
     * Choice order: JSON media type builds a JSON object from jsonBody plus params; the form type
     * builds multipart; a file with a media type sends the file; then bodyText. Example:
     * withTextBody("x") plus asJson sends the params as JSON and ignores "x".
     */
    protected RequestBody buildBody() {

        Map<String, Object> params = buildParams();

        // Drops a body cached by an earlier send, so the JSON is rebuilt from the current params.
        if (body != null && jsonBody != null && mPost == null) {
            body = null;
        }

        if (body == null) {
            if ("application/json".equals(mediaType)) {
                JSONObject json = jsonBody;
                if (json == null) {
                    json = new JSONObject();
                }

                body = buildJsonBody(params, json);

            } else if ("application/x-www-form-urlencoded".equals(mediaType)) {
                body = buildFormBody(params);

            } else if (file != null && mediaType != null) {
                body = RequestBody.create(file, MediaType.parse(mediaType));

            } else if (bodyText != null) {
                MediaType mediaType = null;

                if (this.mediaType != null) {
                    mediaType = MediaType.parse(this.mediaType);
                }

                body = RequestBody.create(bodyText, mediaType);
            }
        }

        // Falls back to a form body so that params are never dropped when no body source matched.
        if (body == null && !params.isEmpty()) {
            body = buildFormBody(params);

        }

        return body;
    }

    /**
     * Called by both buildBody and buildUrl, so the version and pid are put again on each call,
     * overwriting earlier values in the same map.
     */
    protected Map<String, Object> buildParams() {

        // check if version needs to be added
        if (Util.isNotEmpty(storedVersion)) {
            this.params.put(this.versionParamName, storedVersion);

        }

        if (this.includePid) {
            this.params.put("pid", appInfoProvider.createInfo().getEventCode());

        }

        return this.params;
    }

    public String getMethod() {
        return this.method;
    }

    /**
     * Execute the request.
     *
     * Cancelling, and priority support not implemented.
     *
     * @param client the OkHttpClient instance to use
     */
    public final void execute(OkHttpClient client) {

        // Sending is asynchronous; only failures while building the request are reported here, on
        // the caller's thread.
        try {

            client.newCall(this.buildRequest()).enqueue(this);

        } catch (Throwable ex) {
            Log.warn("ApiRequest", "Error creating request: " + UriCompat.uriToSafeString(this.uri));

            if (listener != null) {
                listener.onResult(false, null, true);
            }
        }
    }

    public void schedule() {
        // Runs run, and so execute with the shared client, on the thread manager's pool.
        ThreadManager.getInstance().execute(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network failures give the listener success false with a null body.
        responseCode = -1;
        if (listener != null) {
            listener.onResult(false, null, true);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        int code = response.code();
        responseCode = code;

        // A check that returns true consumes the response: the body is closed and the listener is
        // never called.
        if (responseCheck != null && responseCheck.run(code)) {
            response.close();
            return;
        }

        boolean success = response.isSuccessful();

        // The date key is written only for 2xx responses.
        if(success && Util.isNotEmpty(dateKey)) {
            Prefs.getDefault().putString2(this.dateKey, DateUtil.DateBuilder.now().toUtcDateTime());
        }

        String body = null;
        ResponseBody responseBody = response.body();

        if (responseBody != null) {
            try {
                // string reads the whole body and closes it; an IllegalStateException only logs
                // and continues with a null body, while an IOException takes the failure path.
                body = responseBody.string();
            } catch (IllegalStateException e) {
                Log.warn("ApiRequest", UriCompat.uriToSafeString(this.uri) + ": " + e.getMessage());
            } catch (IOException e) {
                Log.warn("ApiRequest", UriCompat.uriToSafeString(this.uri) + ": " + e.getMessage());
                onFailure(call, e);
                return;
            }
        }

        responseText = body;
        // Both failed and successful HTTP codes reach the listener through here, with the success
        // flag telling them apart.
        handleFinish(success);

    }

    /**
     * @return the HTTP status code of the last response, or -1 when none arrived
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Called once a response arrived; subclasses may act on it (e.g. retry) before finishing.
     */
    protected void handleFinish(boolean success) {
        onFinish(success);
    }

    /**
     * Finishes the request: hands the result and the last response body to the listener.
     */
    protected void onFinish(boolean success) {
        if (listener != null) {
            listener.onResult(success, responseText, true);
        }
    }

    public Uri buildUrl() {

        Uri.Builder builder = this.uri.buildUpon();

        // For DELETE, buildRequest also builds a body from the same params, so they travel in both
        // places.
        if ("GET".equals(method) || "DELETE".equals(method)) {
            Map<String, Object> params = buildParams();

            for (Map.Entry kvp : params.entrySet()) {
                // String.valueOf turns a null value into the text "null", so {q: null} gives
                // "?q=null".
                builder.appendQueryParameter((String) kvp.getKey(), String.valueOf(kvp.getValue()));

            }
        }

        return builder.build();
    }

    public ApiRequest withFile(File file) {
        this.file = file;
        return this;
    }

    @Override
    public final void run() {
        execute(getClient());
    }

    public interface JsonArrayRequestListener {
        void onResult(boolean success, ApiRequest request, JSONArray response);
    }

    public interface JsonObjectRequestListener {
        void onResult(boolean success, ApiRequest request, JSONObject response);
    }

    public ApiRequest withHeader(String key, String value) {
        this.headersBuilder.addHeader(key, value);
        return this;
    }

    public ApiRequest withJsonArray(JSONArray array) {
        // A preset body that buildBody reuses as it stands, unless withJson is also set and mPost
        // is null, which rebuilds the body from the JSON object.
        this.body = RequestBody.create(array.toString(), EbOkHttp.jsonMediaType);
        return this;
    }

    public ApiRequest withJson(JSONObject json) {
        // The object is the base of the JSON body, and buildJsonBody adds the params into it.
        this.jsonBody = json;
        this.mediaType = "application/json";

        return this;
    }

    private void handleArrayResponse(JsonArrayRequestListener callback, boolean success, String serverResponse, boolean authorized) {

        JSONArray toSend = null;
        boolean result = success;

        // An empty response passes a null array with the success flag unchanged; a parse error, or
        // a missing dataKey field, turns the result false.
        if (Util.isNotEmpty(serverResponse)) {
            try {

                if (Util.isNotEmpty(this.dataKey)) {
                    JSONObject json = new JSONObject(serverResponse);
                    toSend = json.getJSONArray(this.dataKey);
                } else {
                    toSend = new JSONArray(serverResponse);
                }

            } catch (JSONException e) {
                Log.verbose("ApiRequest", "Error when parsing JSON Array: " + e.getMessage() + " Response:" + serverResponse);
                result = false;
            }
        }

        callback.onResult(result, this, toSend);
    }

    /**
     * Replaces any earlier listener, and adds a JSON Accept header when the request is built.
     */
    public ApiRequest onJsonArray(final JsonArrayRequestListener onResult) {
        this.acceptsJson = true;

        this.listener = (success, serverResponse, authorized) -> {
            handleArrayResponse(onResult, success, serverResponse, authorized);
        };

        return this;
    }

    private void handleObjectResponse(JsonObjectRequestListener callback, boolean success, String serverResponse, boolean authorized) {

        JSONObject toSend = null;
        boolean result = success;

        if (Util.isNotEmpty(serverResponse)) {
            try {
                toSend = new JSONObject(serverResponse);

                // The dataKey object is used only if that field exists; otherwise the whole object
                // is passed on.
                if (Util.isNotEmpty(this.dataKey) && toSend.has(this.dataKey)) {
                    toSend = toSend.getJSONObject(this.dataKey);
                }

                // Example: for {"data":{"version":"7"}} with dataKey "data", "7" is stored under
                // versionPrefKey and sent in the next withVersion request.
                if (Util.isNotEmpty(this.versionPrefKey) && toSend.has(this.versionParamName)) {
                    try {

                        final Prefs prefs = Prefs.getDefault();

                        prefs.putString2(this.versionPrefKey, toSend.getString(this.versionParamName));

                    } catch (JSONException jex) {
                        Log.verbose("ApiRequest", "Error when parsing the new version: " + jex.getMessage());
                        result = false;
                    }
                }

            } catch (JSONException e) {
                Log.verbose("ApiRequest", "Error when parsing JSON Object: " + e.getMessage() + " Response:" + serverResponse);
                result = false;
            }
        }

        callback.onResult(result, this, toSend);
    }

    public ApiRequest onJsonObject(final JsonObjectRequestListener onResult) {
        this.acceptsJson = true;

        this.listener = (success, response, authorized) -> {
            handleObjectResponse(onResult, success, response, authorized);
        };

        return this;
    }

    public ApiRequest withDateKey(String key) {
        this.dateKey = key;
        return this;
    }

    public ApiRequest withResponseCheck(BooleanRunnableInt check) {
        // A true return from the check means the caller has handled the response code itself.
        this.responseCheck = check;
        return this;
    }

    public ApiRequest withPid() {
        // Adds the current event code as the "pid" param on every build.
        this.includePid = true;
        return this;
    }
}
