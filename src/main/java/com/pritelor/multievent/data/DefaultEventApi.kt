/*
 * Fetches a cluster's event guide over HTTP and flattens it into EventDTO values.
 * fetchClusterEvents builds the URL with buildGuideUrl, runs it on the OkHttp client, parses the
 * body with an adapter built on the shared moshi instance, then writes cluster and upgrade
 * metadata to the AppInfoProvider before mapping each guide list through toEventDTO. The same
 * provider also configures the default HTTP client.
 */
package com.pritelor.multievent.data

import com.pritelor.core.http.httpUrlToSafeString
import com.pritelor.core.http.json.ExtraAdapter
import com.pritelor.core.http.json.ZoneIdJsonAdapter
import com.pritelor.core.http.json.ZonedDateTimeJsonAdapter
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import com.selbero.azimov.message.EbApiEndpoint
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.util.Log
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Locale

class DefaultEventApi @JvmOverloads constructor(
    private val appInfoProvider: AppInfoProvider,
    private val baseUrl: String = EbApiEndpoint.getBaseUrl(),
    private val okHttpClient: OkHttpClient = EbOkHttp.Builder()
        .withAuthenticator(Product.getInstance().getAppComponent(UserManager::class.java))
        .withAppInfo(appInfoProvider)
        .build(),
) : EventApi {
    /**
     * Built once per instance and passed to the guide adapter below, so the adapters registered
     * here are the ones used to parse every response.
     */
    private val moshi = Moshi.Builder()
        .add(ZonedDateTimeJsonAdapter())
        .add(ZoneIdJsonAdapter())
        .add(ExtraAdapter())
        .build()

    /**
     * nullSafe turns a JSON null into a null result, which fetchClusterEvents then fails with
     * error().
     */
    private val clusterGuideAdapter: JsonAdapter<ClusterGuide?> =
        ClusterGuideJsonAdapter(moshi).nullSafe()

    /**
     * Private codes are gathered only when privateEvent is true, merging privateCode into the
     * privateCodes list and dropping empty strings; e.g. privateCode "a" with privateCodes ["",
     * "a", "b"] gives {"a", "b"}, while a non-private call gives an empty set.
     */
    private fun toEventDTO(event: ClusterEvent, featured: Boolean, privateEvent: Boolean): EventDTO {
        val privateCodes = HashSet<String>()
        if (privateEvent) {
            event.privateCode
                ?.takeIf { it.isNotEmpty() }
                ?.let { privateCodes.add(it) }
            event.privateCodes
                ?.filter { it.isNotEmpty() }
                ?.let { privateCodes.addAll(it) }
        }

        // authUrl, authToken and extra all come from this object, so a null extra leaves all three
        // null.
        val extra = event.extra
        // Integer flags become true for any non-zero value, so 0 is false and 1 or -1 is true;
        // accessDate always starts null, and privateCode is kept only for private events.
        return EventDTO(
            id = event.id,
            title = event.title,
            startDateTime = event.startDateTime,
            endDateTime = event.endDateTime,
            timeZone = event.timeZone,
            city = event.city,
            country = event.country,
            latitude = event.latitude,
            longitude = event.longitude,
            image = event.image,
            thumbImage = event.thumbImage,
            backgroundImage = event.backgroundImage,
            description = event.description,
            website = event.website,
            venue = event.venue,
            isActive = event.active != 0,
            originalId = event.originalId,
            originalCode = event.originalCode,
            registrationLink = event.registrationLink,
            passwordResetPageUrl = event.passwordResetPageUrl,
            authUrl = extra?.authUrl,
            authToken = extra?.authToken,
            isLoginRequired = event.loginRequired != 0,
            extra = extra?.extra,
            isMagicLinkEnabled = event.magicLinkEnabled != 0,
            accessDate = null,
            isFeatured = featured,
            privateCode = if (privateEvent) event.privateCode else null,
            privateCodes = privateCodes,
            minimumAppVersion = event.minimumAppVersion,
        )
    }

    private fun buildGuideUrl(clusterId: String): HttpUrl {
        // Locale.toString() joins language and country, as in zh_TW; other locales send only the
        // language, so en_GB and en_US both send en.
        val locale = Locale.getDefault()
        // Chinese locales are sent with script-specific language codes
        val lang = when (locale.toString()) {
            "zh_CN" -> "zhhans"
            "zh_HK", "zh_TW" -> "zhhant"
            else -> locale.language
        }
        return baseUrl.toHttpUrl()
            .newBuilder()
            .addPathSegments("v1/admin/info/cluster/guides/")
            .addQueryParameter("lang", lang)
            .addQueryParameter("cid", clusterId)
            .addQueryParameter("legacy", "0")
            .addQueryParameter("method", "pid_featured_category_json")
            .build()
    }

    override suspend fun fetchClusterEvents(clusterId: String): List<EventDTO> {
        val request = Request.Builder()
            .url(buildGuideUrl(clusterId))
            .build()
        return okHttpClient.newCall(request).execute().use { response ->
            Log.info(
                "DefaultEventApi",
                "Called ${response.request.url.httpUrlToSafeString()}",
            )

            // The body is read once here; a non-2xx status or a missing or empty body ends the
            // call with a Throwable holding the status message.
            val body = response.body?.string()
            if (!response.isSuccessful || body.isNullOrEmpty()) {
                throw Throwable(response.message)
            }

            // A JsonEncodingException gives an empty guide and therefore an empty result. A null parse
            // result fails through error().
            val guide = try {
                clusterGuideAdapter.fromJson(body)
            } catch (e: JsonEncodingException) {
                Log.debug(
                    "DefaultEventApi",
                    "An error occurred parsing the cluster call. Best to check the response.",
                )
                ClusterGuide(emptyList(), emptyList(), emptyList(), emptyMap(), emptyMap())
            } ?: error("No valid cluster call was returned")

            // These steps also run for the empty guide from a JsonEncodingException, where every
            // map lookup misses and each setter receives null.
            PrefsCache.getInstance().clear()
            appInfoProvider.setClusterGroup(guide.meta["cluster_group"]?.toString())
            appInfoProvider.setPlaystoreUpgradeUrl(guide.app["url_android"]?.toString())
            appInfoProvider.setAppstoreUpgradeUrl(guide.app["url_iphone"]?.toString())

            // Featured events come first, then regular, then private; only the first group is
            // flagged featured and only the last carries codes, and an event present in two lists
            // gives two DTOs.
            guide.featured.map { toEventDTO(it, true, false) } +
                guide.events.map { toEventDTO(it, false, false) } +
                guide.privateEvents.map { toEventDTO(it, false, true) }
        }
    }
}
