/*
 * Turns an update plan resolved by a subclass into a downloaded database update. update asks
 * resolveUpdateRequest for a NoChange, Full or Diff plan and then runs the matching download. Each
 * download enqueues the OkHttp request and suspends the coroutine until the callback resumes it
 * with either the response or the IOException. A successful full download is returned with its
 * body still unread, wrapped in a ProgressSource, along with the key from readDatabaseKey. A diff
 * body is read whole and split into parts, and any unsuccessful or bodiless response is closed and
 * thrown as HttpDatabaseUpdateError.
 */
package com.pritelor.database.data

import com.pritelor.core.io.ProgressSource
import com.pritelor.database.data.Database.Version
import com.pritelor.database.error.HttpDatabaseUpdateError
import com.pritelor.database.error.InvalidVersionDatabaseUpdateError
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Database services are responsible for resolving database download requests against a certain
 * service API.
 */
abstract class DatabaseService(
        private val okHttpClient: OkHttpClient
) {

    internal suspend fun downloadFull(group: String,
                                      version: Version,
                                      length: Long,
                                      request: Request
    ): DatabaseManager.Update {
        // Create a call for the request
        val call = okHttpClient.newCall(request)

        // Execute
        val response = suspendCoroutine<Response> { continuation ->
            call.enqueue(object : Callback {
                // A network failure resumes with the exception, so the IOException is thrown from
                // the suspension point to the caller of update.
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    continuation.resume(response)
                }

            })
        }

        // If the response was successful, parse a DatabaseUpdate instance.
        val responseBody = response.body
        // On success the body is not read or closed here; the returned update owns the open
        // stream, and length is the size the subclass resolved.
        if (response.isSuccessful && responseBody != null) {
            val progressSource = ProgressSource(responseBody.source(), length)
            // The base hook returns null, so there is no key unless a subclass reads one from the
            // response.
            val key = readDatabaseKey(response)

            return DatabaseManager.Update.FullDatabase(progressSource, group,
                    version, key)
        }

        // The body is not handed on in this case, so the response is closed before throwing to
        // release the connection.
        response.close()
        throw HttpDatabaseUpdateError(response.code)
    }


    internal suspend fun downloadDiff(group: String,
                                      currentVersion: Version?,
                                      newVersion: Version,
                                      request: Request): DatabaseManager.Update {
        // Checked before any request is made, so no call is started when there is no base version.
        if (currentVersion == null) {
            throw InvalidVersionDatabaseUpdateError("Diff update requested with no current version")
        }
        // Get the diff file
        val call = okHttpClient.newCall(request)

        // Execute
        val response = suspendCoroutine<Response> { continuation ->
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    continuation.resume(response)
                }

            })
        }

        // Read the response as string array
        val responseBody = response.body
        if (!response.isSuccessful || responseBody == null) {
            response.close()
            throw HttpDatabaseUpdateError(response.code)
        }

        // Parse out the diff
        val diffs = responseBody.string().split("\\s*;;;;;\\s*".toRegex())
        // The parts come from splitting on five semicolons with the whitespace around them. For
        // example, "a ;;;;; b" gives ["a", "b"], while a trailing separator leaves an empty last
        // part.
        return DatabaseManager.Update.Diff(diffs, group, newVersion, currentVersion)
    }

    /**
     * A subclass can override this to pull a key from the response headers or status of a full
     * download.
     */
    protected open fun readDatabaseKey(response: Response): String? {
        return null
    }

    /**
     * Update the database for database `name` from the current version `v`.
     */
    suspend fun update(
            name: String,
            v: Version?
    ): DatabaseManager.Update? {
        // A Diff plan passes the caller's v as the current version, so a null v makes downloadDiff
        // throw.
        return when (val update = resolveUpdateRequest(name, v)) {
            is UpdateRequest.Full -> {
                downloadFull(name, update.newVersion, update.size, update.request)
            }
            is UpdateRequest.Diff -> {
                downloadDiff(name, v, update.newVersion, update.request)
            }
            // A null result tells the caller that there is nothing to download.
            UpdateRequest.NoChange -> {
                null
            }
        }
    }

    /**
     * Extract download information from the API.
     */
    protected abstract suspend fun resolveUpdateRequest(
            name: String,
            version: Version?): UpdateRequest

    sealed class UpdateRequest {
        object NoChange : UpdateRequest()
        data class Full(
                val newVersion: Version,
                val size: Long,
                val request: Request) : UpdateRequest()
        data class Diff(
                val newVersion: Version,
                val size: Long,
                val request: Request
        ) : UpdateRequest()
    }

}
