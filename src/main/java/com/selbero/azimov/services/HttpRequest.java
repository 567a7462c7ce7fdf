/*
 * Runs one HTTP request per instance and passes its outcome to onRequestComplete when run() is
 * called, on the calling thread. runRequest takes the target from the url field or getDefaultUrl
 * and switches http to https for hosts that have a pin. It sends the body from buildRequestBody as
 * a raw string, a multipart form or a streamed file. It then records the status and hands control
 * to the subclass hooks: handleResponseCode first, then isSuccessful, and then
 * shouldProcessResponse with onResponse, or else onHttpError. Status, message and error body live
 * in instance fields shared by runRequest and the hooks, so each instance holds the state of a
 * single request.
 */
package com.selbero.azimov.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.http.EbHeaders;
import com.pritelor.core.http.SSLPinningRegistry;
import com.pritelor.core.http.UriCompat;
import com.pritelor.core.http.okhttp.EbOkHttp;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import okio.BufferedSource;
import okio.Okio;

/**
 * Http request utility
 */
@Deprecated
public abstract class HttpRequest implements Runnable {

    /**
     * Names are compared with the string from getMethod; runRequest applies a method only for
     * DELETE or when a body is present.
     */
    public enum HttpMethod {
        PUT, GET, POST, DELETE, HEAD, TRACE, CONNECT, OPTIONS
    }

    /**
     * Holds the error-stream body or an exception message. It is cleared once a response code
     * arrives, and readResponseBody returns it in place of reading the input stream when it is
     * non-empty.
     */
    private String errorMessage;
    private String responseMessage;
    /**
     * Stays null until a response code is read; getStatusCode maps null to 0, which the
     * IOException path treats as "no response".
     */
    private Integer statusCode;

    protected String baseUrl = "";
    /**
     * When non-null this overrides getDefaultUrl. It is set when following a redirect, and a
     * redirect is followed only while it is null, so at most one Location hop happens per
     * instance.
     */
    protected String url;

    /**
     * Milliseconds, applied to each connection in configureConnection.
     */
    private int connectTimeout = 20000;
    private int readTimeout = 20000;

    protected OkHttpClient.Builder clientBuilder;

    protected final AppInfoProvider appInfoProvider;
    private final SSLPinningRegistry sslPinningRegistry;

    public String getUrl() {
        return getDefaultUrl();
    }

    public final String getErrorMessage() {
        return errorMessage == null ? "" : errorMessage;
    }

    /**
     * Defaults to POST, but the method is set on the connection only for DELETE or when
     * buildRequestBody returns a non-null body.
     */
    public String getMethod() {
        return HttpMethod.POST.name();
    }

    public final String getResponseMessage() {
        return responseMessage;
    }

    public final int getStatusCode() {
        return statusCode == null ? 0 : statusCode;
    }

    /**
     * Uses an empty base URL when there is no app context, otherwise the app subtitle; the info
     * provider and pin registry come from the Product component lookup.
     */
    public HttpRequest() {
        this(Controller.getAppContext() == null ? "" : Model.getAppSubtitle(),
                Product.getInstance().getAppComponent(AppInfoProvider.class),
                Product.getInstance().getAppComponent(SSLPinningRegistry.class));
    }

    /**
     * Configures the shared client builder with pins, cache and dispatcher, and every connection
     * this instance opens is built over it.
     */
    public HttpRequest(String baseUrl, AppInfoProvider appInfoProvider, SSLPinningRegistry sslPinningRegistry) {
        EbOkHttp.Builder builder = new EbOkHttp.Builder();
        builder.applyPins(new CertificatePinner.Builder());
        builder.withCache(Controller.getAppContext());
        clientBuilder = builder.configureDispatcher();

        this.baseUrl = baseUrl;

        new EbHeaders(appInfoProvider);
        this.appInfoProvider = appInfoProvider;
        this.sslPinningRegistry = sslPinningRegistry;
    }

    /**
     * Null sends no body. A String is sent as bytes, a Map as multipart form data, a File as a
     * stream, and an empty String makes runRequest return true without connecting.
     */
    protected Object buildRequestBody() throws IOException {
        return null;
    }

    /**
     * Build a multipart bodypart for the payload
     *
     * @param key   Key
     * @param value Value as bitmaps
     * @return The bytes
     * @throws IOException
     */
    protected byte[] buildBitmapPart(String key, Bitmap value) throws IOException {
        // Each part starts with CRLF, which follows the preceding boundary, and ends with CRLF
        // plus "--" and the boundary, so the next part or the closing "--" can follow directly.
        // For example, key "photo" yields filename photo.jpg with JPEG data at quality 100.
        String headers = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
                + key + ".jpg\"";

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write("\r\n".getBytes());
        out.write(headers.getBytes());
        out.write("\r\n".getBytes());
        out.write("\r\n".getBytes());

        value.compress(Bitmap.CompressFormat.JPEG, 100, out);

        out.write("\r\n".getBytes());
        out.write("--".getBytes());
        out.write("**********".getBytes());

        return out.toByteArray();
    }

    /**
     * Uses the same layout as buildBitmapPart but has no filename, and its text is encoded as
     * UTF-8. For example, key "name" with "Ann" gives CRLF, the disposition header, a blank line,
     * Ann, CRLF, then the boundary.
     */
    protected byte[] buildStringPart(String key, String data) throws UnsupportedEncodingException {
        String headers = "Content-Disposition: form-data; name=\"" + key + "\";";
        String body = "\r\n" + headers + "\r\n" + "\r\n" + data + "\r\n" + "--" + "**********";
        return body.getBytes(StandardCharsets.UTF_8);
    }

    public abstract String getDefaultUrl();

    protected boolean shouldProcessResponse(HttpURLConnection conn) throws IOException {
        return true;
    }

    /**
     * Returning true skips redirect handling, the error-stream read and the success checks, and
     * runRequest then returns true.
     */
    protected boolean handleResponseCode(int code, HttpURLConnection conn) throws IOException {
        return false;
    }

    protected void onHttpError(HttpURLConnection conn) {
    }

    /**
     * runRequest also calls this after an IOException when a status or error text exists, so the
     * connection may be null or carry a non-2xx response.
     */
    protected void onResponse(HttpURLConnection inputStream) throws IOException {

    }

    /**
     * Check if the response is 'successful'. Override to implement this method differently and return false on
     * a valid response with error based on output
     *
     * @return True if successful
     */
    protected boolean isSuccessful() {
        // A status from 200 to 299, or 302, counts as success. For example, 204 returns true,
        // while 301 and 0 return false.
        int status = getStatusCode();
        return (status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE)
                || status == HttpURLConnection.HTTP_MOVED_TEMP;
    }

    /**
     * The response message
     *
     * @param message The message
     */
    protected final void setResponseMessage(String message) {
        this.responseMessage = message;
    }

    /**
     * Set the status code for the request
     *
     * @param code Code
     */
    protected final void setStatusCode(int code) {
        this.statusCode = code;
    }

    /**
     * Called with the result of the request once it has run.
     *
     * @param updated True if the request succeeded
     */
    protected abstract void onRequestComplete(boolean updated);

    protected void configureConnection(HttpURLConnection conn) {
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
    }

    protected boolean prepareHeaders(HttpURLConnection urlConnection) throws IOException {
        // Headers from applyEventbaseHeaders are added only for matching hosts. runRequest ignores
        // the returned flag.
        applyEventbaseHeaders(urlConnection);
        urlConnection.setRequestProperty("Accept", "*/*");

        return false;
    }

    protected String readResponseBody(HttpURLConnection httpURLConnection) throws IOException {
        // Returns the captured error body when there is one. Otherwise it reads the input stream,
        // unzipping it when Content-Encoding is exactly "gzip", and returns null when the stream
        // is null.
        String resultString = getErrorMessage();
        if (TextUtils.isEmpty(resultString)) {
            InputStream input = httpURLConnection.getInputStream();

            if (input != null) {
                String encoding = httpURLConnection.getHeaderField("Content-Encoding");
                if (TextUtils.equals(encoding, "gzip")) {
                    input = new GZIPInputStream(input);
                }

                // Closing the buffered source also closes the underlying stream.
                try (BufferedSource source = Okio.buffer(Okio.source(input))) {
                    resultString = source.readUtf8();
                }
            } else {
                resultString = null;
            }
        }

        return resultString;
    }

    protected boolean runRequest() {
        HttpURLConnection urlConnection = null;
        // This value is used only in log messages; the placeholder lets failures before the URI is
        // parsed still log something.
        String urlString = "<unknown>";

        try {
            // An explicit url, set by a redirect, takes precedence over the subclass default.
            String urlText = this.url != null ? this.url : getDefaultUrl();
            if (TextUtils.isEmpty(urlText)) {
                com.selbero.azimov.util.Log.debug("HttpRequest", "Request is missing a URL");
                return false;
            }
            // encode spaces and strip line breaks before parsing
            urlText = urlText.replaceAll(" ", "%20");
            // For example, "a b\nc" becomes "a%20bc" before Uri.parse.
            urlText = urlText.replaceAll("\n", "");

            Uri uri = Uri.parse(urlText);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            if (Util.isNotEmpty(host)) {
                if ("http".equals(scheme) && sslPinningRegistry.findPin(host) != null) {
                    uri = uri.buildUpon().scheme("https").build();
                }
            }
            urlString = UriCompat.uriToSafeString(uri);

            long startTime = System.currentTimeMillis();

            Object body = buildRequestBody();
            if (body != null && body.equals("")) {
                // an empty body means there is nothing to send
                return true;
            }

            // Replaces the process-wide default cookie handler on every request with one that
            // accepts all cookies.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            urlConnection = new OkHttpURLConnectionCompat(new URL(uri.toString()), clientBuilder);

            configureConnection(urlConnection);

            prepareHeaders(urlConnection);
            // DELETE is applied even without a body; any other method is set only inside the body
            // branch below.
            HttpMethod method = HttpMethod.DELETE;
            if (method.name().equals(getMethod())) {
                urlConnection.setRequestMethod(method.name());
            }

            if (body != null) {
                urlConnection.setRequestMethod(getMethod());
                urlConnection.setDoOutput(true);
                byte[] bytes = null;
                if (body instanceof String) {
                    bytes = ((String) body).getBytes();
                } else if (body instanceof Map) {
                    // The multipart Content-Type must be set before getOutputStream opens the
                    // body, because headers cannot change after that.
                    urlConnection.setRequestProperty(
                            "Content-Type",
                            "multipart/form-data; charset=UTF-8; boundary=" + "**********");
                    DataOutputStream request = new DataOutputStream(urlConnection.getOutputStream());
                    Map fields = (Map) body;

                    // The stream opens with "--" and the boundary, and each part appends its own
                    // trailing boundary. Two fields therefore give --B, part1, --B, part2, --B,
                    // and then the closing "--" CRLF below.
                    request.writeBytes("--");
                    request.writeBytes("**********");

                    for (Object o : fields.keySet()) {
                        String key = o.toString();
                        Object value = fields.get(key);
                        if (value instanceof Bitmap) {
                            request.write(buildBitmapPart(key, (Bitmap) value));
                        } else {
                            // Values that are neither Bitmap nor String are left out of the form.
                            if (value instanceof String) {
                                request.write(buildStringPart(key, (String) value));
                            }
                        }
                    }

                    request.writeBytes("--");
                    request.writeBytes("\r\n");
                    request.flush();
                    request.close();
                } else if (body instanceof File) {
                    try (FileInputStream fstrm = new FileInputStream((File) body)) {
                        // The file is copied in chunks of 512000 bytes, flushing after each one;
                        // the stream is closed by try-with-resources.
                        byte[] buf = new byte[512000];
                        int len;
                        while ((len = fstrm.read(buf, 0, buf.length)) > 0) {
                            urlConnection.getOutputStream().write(buf, 0, len);
                            urlConnection.getOutputStream().flush();
                        }
                    }
                }

                if (bytes != null) {
                    //send request
                    urlConnection.getOutputStream().write(bytes);
                }
            }

            boolean result = true;

            // Writing the body has already begun the exchange. getResponseCode waits for the
            // server's reply.
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            setStatusCode(responseCode);
            setResponseMessage(urlConnection.getResponseMessage());
            // Clears error text from an earlier attempt so that getErrorMessage reflects only this
            // response.
            this.errorMessage = null;

            if (!handleResponseCode(responseCode, urlConnection)) {
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && this.url == null) {
                    String value = urlConnection.getHeaderField("Location");
                    if (Util.isNotEmpty(value)) {
                        // redirect location header is given - follow it
                        this.url = value;
                        // The first connection is dropped before the recursive call opens a new
                        // one, and its result becomes this call's result.
                        urlConnection.disconnect();
                        return runRequest();
                    }
                }

                // read in the error stream before validating the response
                readErrorStream(urlConnection);

                if (this.isSuccessful()) {
                    if (shouldProcessResponse(urlConnection)) {
                        this.onResponse(urlConnection);
                    } else {
                        // A successful status whose response should not be processed counts as a
                        // failure, and onResponse is not called.
                        result = false;
                    }
                } else {
                    this.onHttpError(urlConnection);
                    com.selbero.azimov.util.Log.info("HttpRequest", "Accessing " + urlString
                            + ": HTTP Error " + getStatusCode() + " - " + getResponseMessage() + " - "
                            + (errorMessage != null ? errorMessage : ""));
                    result = false;
                }
            }

            long endTime = System.currentTimeMillis();
            return result;
        } catch (SocketTimeoutException ste) {
            com.selbero.azimov.util.Log.info("HttpRequest", "msg: timed out runRequest(" + urlString + ") threw: " + ste);
            // Gives callers a readable message because no status code is recorded on a timeout.
            setResponseMessage("Connection timed out");
            return false;
        } catch (MalformedURLException mue) {
            com.selbero.azimov.util.Log.errorWithThrowable("HttpRequest", "msg: malformed URL: " + urlString,
                    mue);
            setResponseMessage("Connection timed out");
            return false;
        } catch (SSLException ssle) {
            com.selbero.azimov.util.Log.info("HttpRequest", "Error runRequest(" + urlString + ") threw: " + ssle);
            setResponseMessage(ssle.getMessage());
            return false;
        } catch (IOException ie) {
            com.selbero.azimov.util.Log.info("HttpRequest", "msg: error runRequest(" + urlString + ") threw: " + ie);
            // A failure to read the status is logged with the original exception, and the status
            // stays as it was.
            try {
                if (urlConnection != null) {
                    setStatusCode(urlConnection.getResponseCode());
                }
            } catch (IOException e) {
                com.selbero.azimov.util.Log.errorWithThrowable("HttpRequest", "runRequest", ie);
            }

            // Prefers the server's error body; otherwise the exception text becomes the error
            // message.
            if ((urlConnection != null) && (urlConnection.getErrorStream() != null)) {
                readErrorStream(urlConnection);
            } else {
                this.errorMessage = ie.getMessage();
            }

            // If urlConnection is null, errorMessage holds the exception text, so onResponse can
            // be called with a null connection.
            if (getStatusCode() != 0 || !TextUtils.isEmpty(getErrorMessage())) {
                try {
                    this.onResponse(urlConnection);
                } catch (IOException ioe) {
                    com.selbero.azimov.util.Log.errorWithThrowable("HttpRequest", "runRequest", ioe);
                }
            }
            return false;
        } catch (Throwable t) {
            com.selbero.azimov.util.Log.info("HttpRequest", "msg: runRequest(" + urlString + ") threw: " + t);
            setResponseMessage(t.getMessage());
            // Fallback when no connection was opened and the throwable had no message.
            if (urlConnection == null && getResponseMessage() == null) {
                setResponseMessage("Connection timed out");
            }

            return false;
        } finally {
            // Runs on every return path, including after a redirect has already disconnected.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Does nothing for a null connection or a missing error stream. It reads the whole stream as
     * UTF-8 and closes it; if reading fails, the error is logged and errorMessage keeps its
     * previous value.
     */
    protected final void readErrorStream(HttpURLConnection urlConnection) {
        if (urlConnection == null) {
            return;
        }

        InputStream err = urlConnection.getErrorStream();
        if (err == null) {
            return;
        }

        try (BufferedSource source = Okio.buffer(Okio.source(err))) {
            errorMessage = source.readUtf8();
        } catch (IOException ioException) {
            com.selbero.azimov.util.Log.errorWithThrowable("HttpRequest", "HttpRequest", ioException);
        }
    }

    @Override
    public final void run() {
        Date date = new Date();
        // Runs the request on the caller's thread and reports its boolean result.
        onRequestComplete(this.runRequest());
    }

    /**
     * Builds a fresh header map for each connection and adds it only when the host, lowercased
     * with Locale.ROOT, is in one of two fixed domains.
     */
    public final void applyEventbaseHeaders(HttpURLConnection urlConnection) {
        String host = urlConnection.getURL().getHost();
        if (!Util.isNotEmpty(host)) {
            return;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (!isHostInDomain(host, "pritelor.com") && !isHostInDomain(host, "evba.ca")) {
            return;
        }

        EbHeaders headers = new EbHeaders(this.appInfoProvider);
        Map<String, String> allHeaders = headers.buildHeaders();
        for (Map.Entry<String, String> header : allHeaders.entrySet()) {
            urlConnection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    private static boolean isHostInDomain(String host, String domain) {
        // The leading dot stops look-alikes from matching: for example, "api.x.com" is in "x.com",
        // but "notx.com" is not.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
