/*
 * Asks the schedule backend what update a local schedule database needs and turns the answer into
 * an UpdateRequest. resolveUpdateRequest calls the get-updates endpoint through a lazily built
 * Retrofit service. By the response type it builds a full request, a diff request or no change.
 * The two builders check the content URL and version and throw HttpDatabaseUpdateError when either
 * is unusable, and error responses are turned into the same error.
 */
package com.pritelor.database.schedule

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseService
import com.pritelor.database.error.HttpDatabaseUpdateError
import com.pritelor.database.error.InvalidVersionDatabaseUpdateError
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.Locale
import kotlin.io.readText
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class ScheduleDatabaseService(
    private val baseUrl: String,
    okHttpClient: OkHttpClient,
) : DatabaseService(okHttpClient) {

    /**
     * Fields absent from the JSON take these defaults, so a body without a type maps to no change
     * and one without a version to "0.0".
     */
    @JsonClass(generateAdapter = true)
    data class ScheduleUpdateResponse(
        val msg: String?,
        val version: String = "0.0",
        val status: String? = null,
        val type: String = "nochange",
        val content: String? = null,
        val size: Long = 0,
        @Json(name="error_code") val errorCode: Int? = null,
    )

    interface Service {
        @GET("v1/admin/product/database/get-updates/")
        suspend fun databaseGetUpdates(
            @Query("pid") eventCode: String,
            @Query("version") version: String?,
        ): Response<ScheduleUpdateResponse>
    }

    /**
     * Built on first call and reused afterwards; a malformed baseUrl makes Retrofit throw here
     * rather than in the constructor.
     */
    private val api: Service by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(Service::class.java)
    }

    private fun createDiffRequest(
        resBody: ScheduleUpdateResponse,
        res: Response<ScheduleUpdateResponse>
    ): UpdateRequest {
        val url = resBody.content?.toHttpUrlOrNull() ?: throw HttpDatabaseUpdateError(
            statusCode = res.code(),
            message = res.message(),
        )
        val request = Request.Builder().url(url).build()
        // A diff version must have the form prefix-number: "1.0-42" splits into "1.0" and "42" and
        // yields 42, while "42" alone or "1.0-x" throws. Unlike the full path, these errors report
        // the HTTP status and message.
        val version = resBody.version.split("-", limit = 2)
            .takeIf { it.size == 2 }
            ?.get(1)
            ?.toLongOrNull()
            ?: throw HttpDatabaseUpdateError(
                statusCode = res.code(),
                message = res.message(),
            )

        return UpdateRequest.Diff(
            newVersion = ScheduleDbVersion(version),
            size = resBody.size,
            request = request
        )
    }

    private fun createFullRequest(
        resBody: ScheduleUpdateResponse,
        res: Response<ScheduleUpdateResponse>
    ): UpdateRequest {
        val url = resBody.content?.toHttpUrlOrNull() ?: throw HttpDatabaseUpdateError(
            statusCode = resBody.errorCode ?: res.code(),
            message = "Invalid content url",
        )
        // The full version is read as a decimal and truncated, so "3.0" and "3.7" both give 3; a
        // non-numeric version throws.
        val version = resBody.version.toDoubleOrNull()?.toLong()
            ?: throw HttpDatabaseUpdateError(
                statusCode = resBody.errorCode ?: res.code(),
                message = "Invalid version",
            )
        val request = Request.Builder().url(url).build()
        return UpdateRequest.Full(
            newVersion = ScheduleDbVersion(version),
            size = resBody.size,
            request = request
        )
    }

    /**
     * Reads an error body as the same JSON shape. Malformed or mismatching JSON yields null, so
     * the caller falls back to a generic HTTP error; only the parsing step is guarded.
     */
    private fun parseUpdateResponse(body: ResponseBody?): ScheduleUpdateResponse? {
        body ?: return null
        val moshi = Moshi.Builder().build()
        val jsonAdapter: JsonAdapter<ScheduleUpdateResponse> = moshi.adapter(
            ScheduleUpdateResponse::class.java
        )
        return body.charStream().readText().let {
            try {
                jsonAdapter.fromJson(it)
            } catch (e: IOException) {
                null
            } catch (e: JsonDataException) {
                null
            }
        }
    }

    override suspend fun resolveUpdateRequest(
        eventCode: String,
        version: Database.Version?
    ): UpdateRequest {
        // Only ScheduleDbVersion or null is accepted. Null means no local database, and Retrofit
        // then omits the version query.
        if (version != null && version !is ScheduleDbVersion) {
            throw InvalidVersionDatabaseUpdateError("Invalid version type")
        }

        val dbVersion = version as? ScheduleDbVersion

        val lang = Locale.getDefault().language
        // The server keys databases by event and language, e.g. event "abc" on an English locale
        // gives "abc_en".
        val pid = "${eventCode}_${lang}"
        val res = api.databaseGetUpdates(pid, dbVersion?.toString())
        val resBody = res.body()
        val errBody = res.errorBody()

        if (res.isSuccessful && resBody != null) {
            // Any type other than "sqlite" or "changelist", including the default "nochange",
            // means no update.
            return when (resBody.type) {
                "sqlite" -> createFullRequest(resBody, res)
                "changelist" -> createDiffRequest(resBody, res)
                else -> UpdateRequest.NoChange
            }
        }

        // A parsable error body takes priority, using its own error code when present, else the
        // HTTP status.
        if (errBody != null) {
            val errResBody = parseUpdateResponse(errBody)
            if (errResBody != null) {
                throw HttpDatabaseUpdateError(
                    statusCode = errResBody.errorCode ?: res.code(),
                    message = errResBody.msg,
                )
            }
        }

        // Reached for successful responses with an empty body, or for failures whose error body is
        // missing or unparsable.
        throw HttpDatabaseUpdateError(
            statusCode = resBody?.errorCode ?: res.code(),
            message = resBody?.msg,
        )
    }
}
