/*
 * get reads the event code once, emits the cached answer for that event if it parses, and then
 * loops on the IO dispatcher: fetch, emit, and wait for the refresh interval. fetch returns
 * failures as Error results instead of throwing, so one bad answer does not end the loop. A body
 * that parses is saved raw under a key per event code, and readCache parses it again on the next
 * collection. A change of event is picked up only by a new collection.
 */
package com.pritelor.library.feature.today.data

import android.content.Context
import android.content.SharedPreferences
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.today.TodayConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The Today header images of the current event, from the today service:
 * GET {serviceBaseUrl}today/images?app_code={app code}&event_code={event code}, answered with a
 * TodayImageResponse in JSON. The last answer is kept, so it shows (as Cached) before the service
 * answers; the service is asked again every refresh interval while the flow is collected.
 */
internal class EventbaseTodayImageStore(
    context: Context,
    private val config: TodayConfig,
    private val appInfoProvider: AppInfoProvider,
) : TodayImageStore {

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("today_images", Context.MODE_PRIVATE)

    /**
     * KotlinJsonAdapterFactory lets Moshi build the Kotlin class by reflection. A missing non-null
     * property throws JsonDataException, which fetch and readCache catch.
     */
    private val adapter: JsonAdapter<TodayImageResponse> = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(TodayImageResponse::class.java)

    /**
     * The client is built on the first fetch, on the IO dispatcher, not when the store is
     * constructed.
     */
    private val client: OkHttpClient by lazy {
        EbOkHttp.Builder().withAppInfo(appInfoProvider = appInfoProvider).build()
    }

    override fun get(): Flow<TodayImageStore.Result> = flow {
        val eventCode = currentEventCode()
        // A missing or unreadable cache emits nothing here, so the first emission is then the
        // network result.
        readCache(eventCode)?.let { emit(TodayImageStore.Result.Cached(it.data)) }
        while (true) {
            emit(fetch(eventCode))
            val (amount, unit) = config.refreshInterval
            // For example, 15 MINUTES gives a delay of 900,000 ms. delay is cancellable, so
            // cancelling the collector stops the loop between fetches.
            delay(unit.toMillis(amount.toLong()))
        }
    }.flowOn(Dispatchers.IO)

    private fun currentEventCode(): String =
        appInfoProvider.getInfoStream().take(1).blockingFirst().eventCode.orEmpty()

    private fun fetch(eventCode: String): TodayImageStore.Result = try {
        // The app info is read again on each fetch for the app code, but the event code stays the
        // one read when collection started.
        val info = appInfoProvider.getInfoStream().take(1).blockingFirst()
        val url = config.serviceBaseUrl.newBuilder()
            .addPathSegment("today")
            .addPathSegment("images")
            .addQueryParameter("app_code", info.appCode)
            .addQueryParameter("event_code", eventCode)
            .build()
        client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            val body = response.body?.string()
            if (!response.isSuccessful || body == null) {
                // The failed status code is wrapped in an IOException so that the Error carries
                // it.
                TodayImageStore.Result.Error(IOException("Today images request failed: ${response.code}"))
            } else {
                val parsed = adapter.fromJson(body)
                if (parsed == null) {
                    // Moshi returns null for a body that is the JSON literal null, which yields an
                    // Error with no cause.
                    TodayImageStore.Result.Error()
                } else {
                    // The body is cached only after it parses, so an unreadable answer never
                    // replaces a good cache.
                    preferences.edit().putString(cacheKey(eventCode), body).apply()
                    TodayImageStore.Result.Network(parsed.data)
                }
            }
        }
    } catch (e: IOException) {
        TodayImageStore.Result.Error(e)
    } catch (e: JsonDataException) {
        TodayImageStore.Result.Error(e)
    } catch (e: IllegalArgumentException) {
        TodayImageStore.Result.Error(e)
    }

    private fun readCache(eventCode: String): TodayImageResponse? = try {
        // No saved body and a saved body that no longer parses both give null.
        preferences.getString(cacheKey(eventCode), null)?.let { adapter.fromJson(it) }
    } catch (e: IOException) {
        null
    } catch (e: JsonDataException) {
        null
    }

    /**
     * With one key per event code, each event's images are cached separately and never overwrite
     * another event's.
     */
    private fun cacheKey(eventCode: String) = "today_images_$eventCode"
}
