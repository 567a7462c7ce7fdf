package com.selbero.azimov.services;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

/**
 * Special http request that can download files directly from url
 */
@Deprecated
public class FileDownloader extends HttpRequest {

	private final File file;
	private final String url;
	private final OnProgressListener progressListener;
	private OnFinishListener finishListener;

	/**
	 * Set only by runRequest. When non-null, prepareHeaders sends a Range header instead of the
	 * conditional headers.
	 */
	private String rangeHeader;
	private final boolean useConditionalRequest;

	private String authorization;
	private String contentType;
	private boolean useAuthorization;

	/**
	 * Constructor
	 * @param file the destination file
	 * @param url the url to download from
	 * @param progressListener the progress listener
	 */
	public FileDownloader(File file, String url, OnProgressListener progressListener) {
		this.file = file;
		this.url = url;
		this.progressListener = progressListener;
		this.useAuthorization = false;
		this.useConditionalRequest = true;
	}

	public FileDownloader(File file, String url, OnProgressListener progressListener, boolean useAuth, String contentType) {
		this(file, url, progressListener);
		this.useAuthorization = useAuth;
		this.contentType = contentType;
	}

	/**
     * Load headers from files
     *
     * @return the headers
     */
    private Map<String, List<String>> loadHeaders() {
        // Headers are kept next to the file as "<path>.header", holding a serialized HashMap.
        Map<String, List<String>> headers = new HashMap<String, List<String>>();

        // open files for reading
        String fileName = file.getAbsolutePath()+".header";
        File headerFile = new File(fileName);

        if(headerFile.exists()) {
            // open file and object input streams
            try (FileInputStream fis = new FileInputStream(headerFile.getAbsolutePath());
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                Object obj = ois.readObject();

                // retrieve headers
                if(obj instanceof HashMap<?, ?>){
                    // Only a HashMap is accepted. Any other stored object leaves the map empty.
                    headers = (HashMap)obj;
                }
            } catch (IOException | ClassNotFoundException e) {
                Log.verbose("FileDownloader", "loadHeadersFromFile: " + e.getMessage());
            }
        }

        // no headers when empty
        if(!Util.isNotEmptyMap(headers)) {
            // An empty or unreadable header file yields null, so callers must accept a null map.
            headers = null;
        } else {
            headers = new HashMap<String, List<String>>(headers);
        }

        // return headers
        return headers;
    }

    /**
     * Save headers in file
     *
     * @param headers the headers
     */
    private void saveHeaders(Map<String, List<String>> headers) {

        // prepare headers
        Map<String, List<String>> preparedHeaders = new HashMap<String, List<String>>(headers);

        // The copy above matters: loadHeaders only accepts a HashMap, so the connection's map is
        // never written directly. The file is overwritten on each call.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file.getAbsolutePath()+".header");
        } catch (FileNotFoundException e) {
            Log.verbose("FileDownloader", "saveHeadersToFile: "+e.getMessage());
        }

        if(fos != null) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(preparedHeaders);
            } catch (IOException e) {
                Log.verbose("FileDownloader", "saveHeadersToFile: "+e.getMessage());
            } finally {
                if(oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        Log.verbose("FileDownloader", "saveHeadersToFile: "+e.getMessage());
                    }
                }
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.verbose("FileDownloader", "saveHeadersToFile: "+e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns the first header value
     *
     * @param headers the headers
     * @param name the header name
     * @return the first value or null
     */
    private String getHeaderValue(Map<String, List<String>> headers, String name)
    {
        if(headers != null) {
            List<String> values = headers.get(name);
            // Only the first value of a repeated header is used. A missing name or an empty list
            // gives null.
            if(values != null && values.size() > 0) {
                return values.get(0);
            }
        }
        return null;
    }

    /**
     * @return flag indicating whether response is gzip encoded
     */
    private boolean isGzipEncoded(Map<String, List<String>> headers) {
        String encoding = getHeaderValue(headers, "Content-Encoding");
        return encoding != null ? encoding.equalsIgnoreCase("gzip"): false;
    }

    /**
     * Add all the necessary conditional headers
     *
     * @param connection http url connection
     */
    protected void addConditionalHeaders(HttpURLConnection connection) {
        // fetch the headers
        final Map<String, List<String>> headers = loadHeaders();

        // calculate last modified
        if(file.exists()) {
            final String lastModified;
            // Saved headers supply Last-Modified. Without them, the file's own modification time
            // is formatted with a " GMT" suffix.
            if(headers!= null) {
                lastModified = getHeaderValue(headers, "Last-Modified");
            } else {
                // formatter for date
                final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                lastModified = sdf.format(new Date(file.lastModified()))+" GMT";
            }

            // Only sent when the file is present.
            connection.setRequestProperty("If-Modified-Since", lastModified);
        }

        // get the ETag
        String eTag = getHeaderValue(headers, "ETag");
        // The saved ETag is sent only when the file is present.
        if(eTag != null && file.exists()) {
            connection.setRequestProperty("If-None-Match", eTag);
        }
    }

    /**
	 * Set the authorization header
	 *
	 * @param authorization authorization header
	 */
	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	@Override
	public String getDefaultUrl() {
		return url;
	}

    /**
     * Sets the on finish listener
     *
     * @param onFinishListener on finish listener
     */
    public void setFinishListener(OnFinishListener onFinishListener) {
        this.finishListener = onFinishListener;
    }

    /**
     * Get the file that is being downloaded
     *
     * @return File object that is passed to the constructor
     */
    public File getFile() {
        return file;
    }

    @Override
    protected void onRequestComplete(boolean successful) {
        if (finishListener != null) {
            finishListener.onFinish(successful);
        }
    }

    @Override
	public void onResponse(HttpURLConnection connection) throws IOException {
		// if everything OK
		if (isSuccessful() && TextUtils.isEmpty(getErrorMessage())) {
			BufferedSink outputStream = null;
            BufferedSource in = null;

			try {
				// partial download allow only if etags matches
				final boolean isPartialRequest = connection.getResponseCode() == 206;
				// A 206 body is appended only when the response ETag matches the saved one,
				// ignoring case. Otherwise the method returns without writing anything or saving
				// headers.
				if (isPartialRequest) {
					String newTag = connection.getHeaderField("ETag");
					if (newTag == null) return;
					// The saved headers are read before saveHeaders overwrites them, so the
					// comparison uses the previous download's ETag.
					final Map<String, List<String>> cachedHeaders = loadHeaders();
					final String cachedTag = cachedHeaders != null
								? getHeaderValue(cachedHeaders, "ETag")
								: null;
					if (cachedTag == null || !cachedTag.equalsIgnoreCase(newTag))
						return;
				}

				// save the headers
				saveHeaders(connection.getHeaderFields());

				// open input stream
                Source source = Okio.source(connection.getInputStream());

                // if gzipped then unzip
                if ("gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"))) {
                    // Response bodies marked gzip are decompressed while copying, so the file
                    // holds the decoded content.
                    source = new GzipSource(source);
                }

                // contentLength is -1 when the server sends no length. A partial response starts
                // progress from the file's current length, e.g. 4000 bytes on disk plus 1000 read reports 5000.
				// get file length, kept only when appending
				long totalCount = isPartialRequest ? file.length() : 0;
                final int contentLength = isPartialRequest && connection.getContentLength() >= 0
                        ? (int) (connection.getContentLength() + totalCount)
                        : connection.getContentLength();

				if (!file.exists()) {
					file.createNewFile();
				}

                in = Okio.buffer(source);

                // the destination, appended to for partial requests
				outputStream = Okio.buffer(Okio.sink(file, isPartialRequest));

                // copy in chunks, emitting the buffered bytes after each read
                for (long bytesRead; (bytesRead = in.read(outputStream.getBuffer(), 8192L)) > 0;) {
                    outputStream.emitCompleteSegments();
                    totalCount += bytesRead;
                    if (progressListener != null) {
                        progressListener.onProgress(totalCount, contentLength);
                    }
                }
			} finally {
                // Each stream is closed independently. Close errors are ignored, but copy errors
                // still propagate to the caller.
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * Whether to process this response. When a content type is required and the response
	 * does not match it, the response is marked as incompatible.
	 *
	 * @param connection the http url connection
	 * @return flag indicating whether to process this content to file
	 * @throws IOException on connection errors
	 */
	@Override
	protected boolean shouldProcessResponse(HttpURLConnection connection) throws IOException
	{
		// An empty contentType turns the check off.
		if (TextUtils.isEmpty(contentType)) return true; // constraint not required
		// Only the header is lowercased, so contentType must be lowercase to match. The match is a
		// substring test, e.g. "application/zip" matches "application/zip; charset=binary".
		if (connection.getHeaderField("Content-Type") == null || !connection.getHeaderField("Content-Type").toLowerCase().contains(contentType)) {
			setResponseMessage("incompatible file content");
			return false; // abort this stream!
		}
		return true; // keep going as content type is ok
	}


    /**
     * Request headers
     *
     * @param connection the connection
     * @return When false request is aborted immediately
     * @throws IOException on connection errors
     */
    @Override
    protected boolean prepareHeaders(HttpURLConnection connection) throws IOException
    {
        // accept gzip encoding
        connection.setRequestProperty("Accept-Encoding", "gzip");

        // Range and conditional headers are exclusive. A resumed request sends no
        // If-Modified-Since or If-None-Match.
        if(rangeHeader == null) {
            // use conditional request
            if(useConditionalRequest) {
                addConditionalHeaders(connection);
            }
        } else {
            // set the range header
            connection.setRequestProperty("Range", rangeHeader);
        }

        // Set authorization header
        if(useAuthorization) {
            // An explicit authorization value wins. Otherwise a token for the url is fetched
            // from Sync.
            connection.setRequestProperty("Authorization", TextUtils.isEmpty(authorization)? Sync.getTokenFor(url) :authorization);
        }

        // super
        return super.prepareHeaders(connection);
    }

    /**
     * Resumes a partially downloaded file with a range request, or deletes it when it has changed
     *
     * @return boolean indicating the success
     */
    @Override
    protected boolean runRequest() {
        // fetch the headers
        final Map<String, List<String>> headers = loadHeaders();
        // A resume is attempted only with a non-empty saved ETag and a positive saved
        // Content-Length. If the file is shorter than that length and a HEAD ETag differs, the
        // partial file is deleted and no request is made. Otherwise, e.g. expected 10000 with 4000
        // present, the Range is "bytes=4000-".
        if (headers != null) {
            // the expected values
            final String expectedTag = getHeaderValue(headers, "ETag");
            // A missing or non-numeric Content-Length gives null, which skips the resume.
            final Integer expectedContentLength = MathUtil.parseIntegerOrDefault(getHeaderValue(headers, "Content-Length"), null);

            // if the headers are correct
            if (!TextUtils.isEmpty(expectedTag) && expectedContentLength != null && expectedContentLength > 0) {
                // the same file
                final File toFile;

                // check how many bytes we have
                if (isGzipEncoded(headers)) {
                    // For gzip-encoded downloads the present length is taken from the
                    // "<path>.gzip" sibling, not from the file itself.
                    toFile = new File(file.getAbsolutePath()+".gzip");
                } else {
                    toFile = file;
                }

                // if the file exists
                if (toFile.exists()) {
                    // the current length
                    final long present = toFile.length();

                    // if the expected content size is more than the present it will be a range request
                    if (expectedContentLength > present) {

                        // check what the current ETag is
                        if (!expectedTag.equalsIgnoreCase(HttpHeadRequest.fetchEtag(getDefaultUrl()).etag)) {

                            // the file has changed so delete the current file
                            toFile.delete();

                            // abort
                            return false;
                        }

                        // request the data from HERE
                        rangeHeader = "bytes="+present+"-";
                    }
                }
            }
        }

        // default
        return super.runRequest();
    }
}
