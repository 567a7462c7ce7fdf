/*
 * Asks the attendee-list endpoint whether a newer database exists and turns its reply into an
 * update request. resolveUpdateRequest sends the current version, device language and event
 * account token, then inspects the returned content URL. A path containing "sqlite" gives a full
 * download, one containing "diff" gives a diff, and anything else, or no URL, means no change.
 * Both request builders attach the account token to that URL. readDatabaseKey derives the database
 * key from the download response's X-Db-Info header.
 */
package com.pritelor.database.attendee

import android.content.Context
import com.pritelor.core.user.UserManager
import com.pritelor.core.user.currentEventBaseAccount
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseService
import com.pritelor.database.error.HttpDatabaseUpdateError
import com.pritelor.database.error.InvalidVersionDatabaseUpdateError
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.selbero.azimov.R
import com.selbero.azimov.util.MathUtil
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * Handles fetching the attendee database from the API
 */
internal class AttendeeDatabaseService(
    private val context: Context,
    private val userManager: UserManager,
    private val baseUrl: String,
    okHttpClient: OkHttpClient,
) : DatabaseService(okHttpClient) {

    /**
     * Built lazily on first use, so one Retrofit instance is created and it shares the
     * OkHttpClient also passed to the superclass.
     */
    private val api: Service by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(Service::class.java)
    }

    private fun getService() = api

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    override fun readDatabaseKey(response: okhttp3.Response): String? {
        // Returns null when the header is absent. The text after the first ":::" is signed with
        // the resource key, so "a:::b:::c" gives id "b". A value with no separator makes the index
        // throw.
        return response.headers["X-Db-Info"]?.let { dbInfo ->
            val id = dbInfo.split(":::")[1]

            val key = context.getString(R.string.attendee_db_key)
            MathUtil.hmac(key, id, "HmacSHA256")
        }
    }

    override suspend fun resolveUpdateRequest(
        currentUrl: String,
        version: Database.Version?
    ): UpdateRequest {
        // A null version is accepted and sends no version to the server.
        if (version != null && version !is AttendeeDbVersion) {
            throw InvalidVersionDatabaseUpdateError("Invalid version type")
        }

        // Pairs the raw response with its parsed body, because Retrofit leaves the body null on a
        // non-2xx status.
        val remote = getService().databaseGetUpdates(
            version = version?.toString(),
            language = Locale.getDefault().language,
            token = userManager.currentEventBaseAccount?.token,
        ).let { it to it.body() }

        return if (remote.second != null && remote.first.isSuccessful) {
            when (val resolvedVersion = remote.second!!.content?.toHttpUrlOrNull()) {
                null -> UpdateRequest.NoChange
                else -> {
                    val isIncremental = resolvedVersion.pathSegments.contains("sqlite")

                    val isDiff = resolvedVersion.pathSegments.contains("diff")

                    when {
                        isIncremental -> buildFullRequest(remote.second!!, remote.first)
                        isDiff -> buildDiffRequest(remote.second!!, remote.first)
                        else -> UpdateRequest.NoChange
                    }
                }
            }
        } else {
            // The body's error code is preferred. On a failed status the body is null, so the HTTP
            // status and a null message are used.
            throw HttpDatabaseUpdateError(remote.second?.errorCode?: remote.first.code(), remote.second?.msg)
        }
    }

    private fun buildFullRequest(
        result: AttendeeUpdateResponse,
        response: retrofit2.Response<AttendeeUpdateResponse>,
    ): UpdateRequest {
        // The caller has already checked that content parses, so in practice only an unparsable
        // version throws here, reporting the body's error code or else the HTTP status.
        val baseUrl = result.content?.toHttpUrlOrNull() ?: throw HttpDatabaseUpdateError(result.errorCode?:response.code(), "Invalid content url")
        val newVersion = AttendeeDbVersion.parse(result.version) ?: throw HttpDatabaseUpdateError(result.errorCode?:response.code(), "Invalid version")

        // A missing size becomes -1. setQueryParameter replaces any token already present in the
        // content URL.
        return UpdateRequest.Full(
            newVersion,
            result.size ?: -1,
            Request.Builder()
                .url(
                    baseUrl.newBuilder()
                        .setQueryParameter("token", userManager.currentEventBaseAccount?.token)
                        .build()
                )
                .build()
        )
    }

    @Throws(HttpDatabaseUpdateError::class)
    private fun buildDiffRequest(
        result: AttendeeUpdateResponse,
        response: retrofit2.Response<AttendeeUpdateResponse>,
    ): UpdateRequest {
        // Unlike buildFullRequest, failures here report the HTTP status and message rather than
        // the body's error code.
        val baseUrl = result.content?.toHttpUrlOrNull() ?: throw HttpDatabaseUpdateError(response.code(), response.message())
        val newVersion = AttendeeDbVersion.parse(result.version) ?: throw HttpDatabaseUpdateError(response.code(), response.message())

        return UpdateRequest.Diff(
            newVersion,
            result.size ?: -1,
            Request.Builder()
                .url(
                    baseUrl.newBuilder()
                        .setQueryParameter("token", userManager.currentEventBaseAccount?.token)
                        .build()
                )
                .build()
        )
    }

    /**
     * Fields absent from the JSON take these defaults, so a missing size is 0. An explicit null
     * size stays null and later becomes -1.
     */
    @JsonClass(generateAdapter = true)
    internal data class AttendeeUpdateResponse(
        val msg: String?,
        val version: String? = null,
        val content: String? = null,
        val size: Long? = 0,
        @Json(name = "schema_version")
        val schemaVersion: String? = null,
        @Json(name = "error_code")
        val errorCode: Int? = null,
    )

    interface Service {
        /**
         * Retrofit omits query parameters whose value is null, so a null version or token is not
         * sent at all.
         */
        @GET("v1/attendee-list/get-updates")
        suspend fun databaseGetUpdates(
            @Query("version")
            version: String?,
            @Query("lang")
            language: String,
            @Query("token")
            token: String?,
        ): retrofit2.Response<AttendeeUpdateResponse>
    }
}
