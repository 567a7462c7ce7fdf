/*
 * Builds the request URL from the configured base URL plus the app and event codes. It runs a
 * blocking OkHttp GET on the IO dispatcher and maps the JSON body into SponsorshipData through the
 * protected response classes. Any of these ends as null after a verbose log: a base URL that does
 * not parse, an unsuccessful status, a missing body, an IOException or a JsonParseException. The
 * conversion also fills in defaults, so a partial answer still yields usable data.
 */
package com.pritelor.library.feature.sponsorship.data.remote.eventbase

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.sponsorship.config.SponsorshipConfig
import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import com.pritelor.library.feature.sponsorship.data.remote.SponsorshipService
import com.selbero.azimov.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the sponsorships of the current event from the sponsorship service:
 * GET {baseUrl}sponsorships?app_code={app code}&event_code={event code}, answered with a
 * SponsorshipResponse in JSON.
 */
open class EventbaseSponsorshipService(
    protected val appInfoProvider: AppInfoProvider,
    protected val config: SponsorshipConfig,
    protected val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build(),
    protected val gson: Gson = Gson()
) : SponsorshipService {

    override suspend fun fetchSponsorships(): SponsorshipData? = withContext(Dispatchers.IO) {
        // This blocks the IO thread until the app info stream gives its first value.
        val info = appInfoProvider.getInfoStream().take(1).blockingFirst()
        // toHttpUrlOrNull returns null when the base URL is not a valid http or https URL, and
        // that null carries through the chain to the check below. The segment is appended after
        // the base path. A missing event code is sent as an empty event_code value rather than
        // left out.
        val url = config.baseUrl.toHttpUrlOrNull()?.newBuilder()
            ?.addPathSegment("sponsorships")
            ?.addQueryParameter("app_code", info.appCode)
            ?.addQueryParameter("event_code", info.eventCode.orEmpty())
            ?.build()
        if (url == null) {
            Log.verbose(TAG, "No sponsorship service base url")
            return@withContext null
        }
        try {
            // use closes the response, and its body with it, on every way out of the block.
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body?.string()
                // A non-2xx status or a missing body returns null from the block, and the status
                // code is logged.
                if (!response.isSuccessful || body == null) {
                    Log.verbose(TAG, "Sponsorships request failed: ${response.code}")
                    null
                } else {
                    // Gson returns null for an empty body, and that case also ends as null.
                    gson.fromJson(body, SponsorshipResponse::class.java)?.toData()
                }
            }
        } catch (e: IOException) {
            Log.verbose(TAG, "Sponsorships request failed: ${e.message}")
            null
        } catch (e: JsonParseException) {
            Log.verbose(TAG, "Unreadable sponsorships: ${e.message}")
            null
        }
    }

    /**
     * The service's answer. next_check_in is in seconds from now.
     */
    protected class SponsorshipResponse(
        @SerializedName("next_check_in") val nextCheckIn: Long? = null,
        @SerializedName("interval") val interval: Int? = null,
        @SerializedName("assets") val assets: List<AssetResponse>? = null
    ) {
        /**
         * nextCheckTime is fixed when the conversion runs. For example, with next_check_in 900 and
         * a clock of 1,000,000 ms, it becomes 1,000,000 + 900,000 = 1,900,000 ms. A missing
         * next_check_in uses DEFAULT_CHECK_IN, and a missing interval becomes 0.
         */
        fun toData() = SponsorshipData(
            frequency = SponsorshipData.Frequency(interval ?: 0),
            assets = assets.orEmpty().map { it.toAsset() },
            nextCheckTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(nextCheckIn ?: DEFAULT_CHECK_IN)
        )
    }

    protected class AssetResponse(
        @SerializedName("images") val images: List<ImageResponse>? = null,
        @SerializedName("alt_text") val altText: String? = null,
        @SerializedName("alt_text_color") val altTextColor: String? = null,
        @SerializedName("link") val link: String? = null,
        @SerializedName("color") val color: String? = null
    ) {
        /**
         * Images without a url are dropped, and missing sizes become 0. Missing text fields get
         * defaults: empty alt text, "#000000" for altTextColor and "#FFFFFF" for color. link stays
         * null when absent.
         */
        fun toAsset() = SponsorshipData.Asset(
            images = images.orEmpty().mapNotNull { image ->
                image.url?.let { SponsorshipData.Image(it, image.width ?: 0, image.height ?: 0) }
            },
            altText = altText.orEmpty(),
            altTextColor = altTextColor ?: "#000000",
            link = link,
            color = color ?: "#FFFFFF"
        )
    }

    protected class ImageResponse(
        @SerializedName("url") val url: String? = null,
        @SerializedName("width") val width: Int? = null,
        @SerializedName("height") val height: Int? = null
    )

    companion object {
        private const val TAG = "EventbaseSponsorshipService"
        /**
         * 3600 seconds, which is one hour until the next check when the service gives no
         * next_check_in.
         */
        private const val DEFAULT_CHECK_IN = 3600L
    }
}
