/*
 * Fetches a feature's theme values over HTTP with Retrofit. Each request sends the app identifiers
 * and the last known version hash. A 200 reply becomes a map from ThemeKey to value plus the new
 * hash taken from the ETag header. A 304 reply completes empty, so callers get nothing new, and
 * any other code becomes an error carrying the error body text.
 */
package com.pritelor.ui.theming.data.remote

import com.pritelor.api.ThemeServiceV1Api
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.ui.theming.data.model.ThemeKey
import io.reactivex.Maybe
import java.net.HttpURLConnection
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class EBThemeService(
  okHttpClient: OkHttpClient,
  baseUrl: String,
  private val appInfoProvider: AppInfoProvider
) : ThemeService {
  /**
   * Built once per instance; every fetch creates its API object from it.
   */
  private val retrofit: Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(okHttpClient)
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()

  override fun fetchThemes(
    feature: String,
    versionHash: String?
  ): Maybe<ThemeServiceResult> {
    val organisationCode = appInfoProvider.createInfo().clusterGroup
    val applicationCode = appInfoProvider.createInfo().appCode
    val eventCode = appInfoProvider.createInfo().eventCode

    // Fails before any request when the cluster group or event code is null or empty; the
    // application code is not checked.
    if (organisationCode.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
      return Maybe.error(IllegalStateException("Missing cluster or event code."))
    }
    val service = retrofit.create(ThemeServiceV1Api::class.java)
    return service.getTheme(organisationCode, applicationCode, eventCode, feature, versionHash)
      .toMaybe()
      .flatMap { response ->
        when (response.code()) {
          HttpURLConnection.HTTP_OK -> {
            val themeValues = mutableMapOf<ThemeKey, String>()
            // A missing body, data or properties adds nothing, so the result can be an empty map;
            // an item with no type gets an empty type.
            response.body()?.data?.forEach { (item, itemValue) ->
              val type = itemValue.type.orEmpty()
              itemValue.properties?.forEach { (property, value) ->
                themeValues[ThemeKey(feature, item, type, property)] = value
              }
            }
            // An absent ETag header gives an empty hash.
            val newVersionHash = response.headers()["ETag"] ?: ""
            Maybe.just(ThemeServiceResult.Success(themeValues.toMap(), newVersionHash))
          }
          HttpURLConnection.HTTP_NOT_MODIFIED -> Maybe.empty()
          else -> Maybe.error(Throwable(response.errorBody()?.string()))
        }
      }
  }
}
