/*
 * Lets code written against HttpURLConnection run on an OkHttp client. Before connect, setters put
 * headers on a Request.Builder and put timeouts, redirect and cache settings on the client
 * builder, while body writes collect in a memory buffer. connect builds both, executes the call
 * synchronously once and stores the response. Getters that do not call connect themselves throw
 * IOException until it has run.
 */
package com.selbero.azimov.services

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.closeQuietly

import okio.Buffer
import okio.BufferedSink

class OkHttpURLConnectionCompat(
    url: URL,
    private val clientBuilder: OkHttpClient.Builder
) : HttpURLConnection(url) {

    private val requestBuilder = Request.Builder().url(url)
    /**
     * These fields are set only inside connect, so every reader checks isInitialized first.
     */
    private lateinit var call: Call
    private lateinit var buildRequest: Request
    private lateinit var response: Response
    /**
     * Ensures the request is built and executed at most once, even though several getters call
     * connect.
     */
    private val connectStarted = AtomicBoolean()
    private val requestBody = Buffer()

    override fun addRequestProperty(field: String?, newValue: String?) {
        if (field != null && newValue != null) {
            requestBuilder.addHeader(field, newValue)
        }
    }

    override fun connect() {
        // The flag is set before any work, so if execute throws, a later call does not retry it
        // and response stays unset.
        if (connectStarted.getAndSet(true)) return

        connected = true

        if (doOutput) {
            // A GET becomes POST, because OkHttp rejects a GET that has a body; other methods keep
            // their name.
            requestBuilder.method(if (method == "GET") "POST" else method, object : RequestBody() {
                override fun contentLength() = requestBody.size

                override fun contentType() =
                    getRequest().headers.get("Content-Type")?.toMediaTypeOrNull()

                override fun writeTo(sink: BufferedSink) {
                    sink.writeAll(requestBody)
                }

                // writeTo drains the buffer, so the body cannot be replayed on retries or
                // redirects.
                override fun isOneShot() = true
            })
        }

        buildRequest = requestBuilder.build()
        val client = clientBuilder.build()
        call = client.newCall(buildRequest)
        response = call.execute()
    }

    override fun disconnect() {
        // disconnect may run before connect or without it, so each field is checked before it is
        // cancelled or closed.
        if (::call.isInitialized) {
            call.cancel()
        }
        if (::response.isInitialized) {
            response.closeQuietly()
        }
    }

    override fun getErrorStream(): InputStream? {
        connect()
        val response = getResponse()
        // Only an unsuccessful response that has a body yields a stream; a 404 with content
        // returns its bytes, while a 200 returns null.
        return if (hasResponseBody(response) && !response.isSuccessful) {
            response.body?.byteStream()
        } else null
    }

    override fun getHeaderField(name: String?): String? {
        return if (name != null) getResponse().header(name) else null
    }

    override fun getHeaderField(pos: Int): String? {
        return getResponse().headers.value(pos)
    }

    override fun getHeaderFieldKey(pos: Int): String? {
        return getResponse().headers.name(pos)
    }

    override fun getHeaderFields(): Map<String, List<String>> {
        return getResponse().headers.toMultimap().toMap()
    }

    override fun getInputStream(): InputStream {
        connect()
        return getResponse().body?.byteStream() ?: throw IOException()
    }

    override fun getOutputStream() = requestBody.outputStream()

    override fun getRequestProperties(): Map<String, List<String>> =
        getRequest().headers.toMultimap()

    override fun getRequestProperty(field: String?): String? {
        return if (field != null) getRequest().headers.get(field) else null
    }

    override fun getResponseCode(): Int {
        connect()
        return getResponse().code
    }

    override fun getResponseMessage() = getResponse().message

    override fun setConnectTimeout(timeoutMillis: Int) {
        super.setConnectTimeout(timeoutMillis)
        clientBuilder.connectTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    override fun setInstanceFollowRedirects(followRedirects: Boolean) {
        super.setInstanceFollowRedirects(followRedirects)
        // Redirects on the client follow the value passed.
        clientBuilder.followRedirects(followRedirects)
    }

    override fun setReadTimeout(timeoutMillis: Int) {
        super.setReadTimeout(timeoutMillis)
        clientBuilder.readTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    override fun setRequestProperty(field: String?, newValue: String?) {
        if (field != null && newValue != null) {
            // Unlike addRequestProperty, this replaces any existing values of the header.
            requestBuilder.header(field, newValue)
        }
    }

    override fun setUseCaches(useCaches: Boolean) {
        super.setUseCaches(useCaches)
        if (!useCaches) {
            // Passing true does not remove a no-cache directive set by an earlier call with false.
            requestBuilder.cacheControl(CacheControl.Builder().noCache().build())
        }
    }

    override fun toString() = getRequest().toString()

    override fun usingProxy() = clientBuilder.build().proxy != null

    /**
     * Before connect, a request is built from the current builder, so header getters reflect
     * pending properties.
     */
    private fun getRequest() = if (::buildRequest.isInitialized) buildRequest else requestBuilder.build()

    private fun getResponse() = if (::response.isInitialized) response else throw IOException("No response")

    private fun hasResponseBody(response: Response): Boolean {
        if (response.request.method == "HEAD") {
            return false
        }

        val responseCode = response.code
        // Codes outside 100..199 other than 204 and 304, such as 404 or 500, always count as
        // having a body. For the rest, a body is assumed only with a Content-Length of -1 or
        // chunked transfer encoding.
        return if ((responseCode < 100 || responseCode >= 200) && responseCode != 204 && responseCode != 304)
            return true
        else
            return response.headers.get("Content-Length")?.toLongOrNull() == -1L || "chunked".equals(
                response.header("Transfer-Encoding"),
                true
            )
    }
}
