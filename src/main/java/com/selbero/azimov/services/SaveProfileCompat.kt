package com.selbero.azimov.services

import java.net.HttpURLConnection

import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

open class SaveProfileCompat {

    /**
     * Results of the login request are not reported anywhere.
     */
    private val syncRequest = SyncLoginRequest(object : SyncLoginRequest.OnSyncLoginRequest {
        override fun onResult(success: Boolean, code: Int) {
        }

        override fun onDone() {
        }
    })

    /**
     * Passes the body of a login [response] to [SyncLoginRequest] for the given [username].
     */
    fun syncProfile(username: String?, response: Response) {
        // string() consumes the body, so the response cannot be read again. A missing body does
        // nothing.
        response.body?.string()?.let { responseString ->
            try {
                syncRequest.storeAccount(
                    JSONObject(responseString),
                    username,
                    HttpURLConnectionCompat(response)
                )
            } catch (oException: JSONException) {
                // A body that is not valid JSON is ignored
            }
        }
    }

    /**
     * Minimal [HttpURLConnection] that only exposes the headers of an OkHttp [Response].
     */
    private class HttpURLConnectionCompat(
        private val response: Response
    ) : HttpURLConnection(response.request.url.toUrl()) {
        /**
         * Only response headers are served. Nothing is fetched from the network.
         */
        override fun getHeaderField(name: String): String? {
            return response.header(name)
        }

        override fun connect() = Unit

        override fun disconnect() = Unit

        override fun usingProxy(): Boolean {
            return false
        }
    }
}
