/*
 * Fetches recommendations from the proxy service and turns them into ApiRecommendation objects for
 * the recommendations library. loadRecommendations first checks the requested types. It then
 * launches a coroutine on coroutineScope that calls fetchRecommendations with only the first type,
 * maps each returned item through parseRecommendation and reports the result to the callback.
 * Cluster-group and HTTP failures raise alerts through proxyHelper and proxyHttpMessageHandler,
 * while parse and other failures are logged. The protected open methods for user id, token, source
 * type and serial lookup let subclasses change how items are mapped, and rating is not supported.
 */
package com.pritelor.proxy.recommendations

import android.util.Log
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.pritelor.library.feature.recommendations.app.data.remote.ApiRecommendation
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultApiRecommendation
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationRatingNotSupportedException
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApi
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpMessageHandler
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.MissingClusterGroupException
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.squareup.moshi.JsonEncodingException
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Index
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Sync
import io.reactivex.Completable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Proxy implementation for the recommendations API.
 *
 * @param proxyRecommendationsService The [ProxyRecommendationsService] that a fun api call should be made through
 * (default is the base proxy service)
 * @param coroutineScope The calling [CoroutineScope] to be used for making service call co-routines
 * @param proxyHttpMessageHandler The [ProxyHttpMessageHandler] that handles the proxy's HTTP responses
 */
open class ProxyRecommendationsApi(
    private val proxyRecommendationsService: RecommendationsService = ProxyRecommendationsService(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + Job()),
    private val proxyHttpMessageHandler: ProxyHttpMessageHandler = ProxyHttpMessageHandler(),
    private val proxyHelper: ProxyHelper = ProxyHelper()
) : RecommendationsApi<ProxyRecommendationsResponse.RecommendationsData.Recommendation> {

  /**
   * TAG uses this class's name even in subclasses, since it is taken from
   * ProxyRecommendationsApi::class.
   */
  companion object {
    // Log TAG for debugging purposes, and error messages
    val TAG: String = ProxyRecommendationsApi::class.java.simpleName
  }

  /**
   * True only when the first entry has a non-blank type and a non-null, non-blank subtype, and
   * either the user is logged in or the not-logged-in proxy flag is on and no entry equals
   * RecommendationObjectType("a", "a"). Because && binds tighter than ||, the flag and that filter
   * apply together only to the logged-out case, and entries after the first are checked only by
   * the filter.
   */
  override fun isAvailable(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean {
    return (AttendeeApi.getInstance().isLoggedIn
        // when not logged in, filter out the attendee to attendee proxy calls
        || ProxyConfig().isRecommendationNotLoggedInProxyEnabled() &&
            recommendationObjectTypes?.contains(RecommendationObjectType("a", "a")) != true)
        && recommendationObjectTypes != null && recommendationObjectTypes.isNotEmpty() &&
            recommendationObjectTypes.first().type.isNotBlank() &&
            recommendationObjectTypes.first().subtype.isNullOrBlank().not()
  }

  /**
   * Returns a Completable that fails with RecommendationRatingNotSupportedException when
   * subscribed, and no request is made.
   */
  override fun rate(recommendation: ApiRecommendation, isPositive: Boolean): Completable {
    return Completable.error(RecommendationRatingNotSupportedException())
  }


  override fun loadRecommendations(
      recommendationObjectTypes: List<RecommendationObjectType>?,
      callback: RecommendationsApi.Callback
  ) {
    // This check runs on the caller's thread, so onError can fire synchronously; every other
    // result reaches the callback from inside the coroutine.
    if (recommendationObjectTypes.isNullOrEmpty()) {
      callback.onError("recommendationObjectTypes are null or empty")
      return
    }

    // The callbacks below run on the scope's dispatcher (Dispatchers.Default unless a scope is
    // passed in), not on the caller's thread.
    coroutineScope.launch {
      try {
        val recommendationsResponse = fetchRecommendations(recommendationObjectTypes)

        // Success needs no error code and a non-null recommendations list; an empty list still
        // goes to onSuccess with an empty result.
        if (recommendationsResponse.errorCode == null &&
            recommendationsResponse.data?.recommendations != null) {
          val recommendations = mutableListOf<ApiRecommendation>()
          // Items that parseRecommendation maps to null are dropped, so the result may be shorter
          // than the response list.
          recommendationsResponse.data.recommendations.forEach {
            parseRecommendation(it)?.let { recommendationWithUrl -> recommendations += recommendationWithUrl }
          }

          callback.onSuccess(recommendations)
          return@launch
        }

        if (recommendationsResponse.errorCode != null) {
          val errorMessage = "Error ${recommendationsResponse.errorCode} returned from the " +
              "proxy server: ${recommendationsResponse.msg}"
        }

        // Reached when error_code is set or data or its list is missing; the server's msg is
        // preferred over the fixed text.
        callback.onError(recommendationsResponse.msg
            ?:  "Error returned from the proxy server")
      }
      catch (e: MissingClusterGroupException) {
        // A missing cluster group shows proxyHelper's alert before the error is reported.
        proxyHelper.showAlert()
        callback.onError("MissingClusterGroupException thrown")
      } catch (e: ProxyHttpErrorException) {
        // The HTTP details carried by the exception drive the user-facing alert, while the
        // callback only gets a fixed message.
        proxyHttpMessageHandler.showErrorAlert(e.requestUrl, e.errorCode,
                e.writeMethod, e.fallbackErrorMessage)
        callback.onError("HTTP error exception thrown")
      } catch (e: JsonEncodingException) {
        Log.e(TAG, "Error when deserializing proxy recommendations response: $e")
        callback.onError(e.message)
      } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of reporting an error; this
        // catch must stay above the Exception catch, which would otherwise swallow it.
        throw e
      } catch (e: Exception) {
        Log.e(TAG, "Error when loading proxy recommendations: $e")
        callback.onError(e.message)
      }
    }
  }

  /**
   * When logged out, both this and getUserToken return the fixed text not_logged_in instead of the
   * values from Sync.
   */
  protected open fun getUserId(): String {
    return if (AttendeeApi.getInstance().isLoggedIn) Sync.getExternalUserId() else
      "not_logged_in"
  }

  protected open fun getUserToken(): String {
    return if (AttendeeApi.getInstance().isLoggedIn) Sync.getExternalToken() else
      "not_logged_in"
  }

  /**
   * Ignores both arguments and always returns connection, and subclasses can override it to vary
   * the source type per item.
   */
  protected open fun getSourceType(
      originalSerial: String,
      recommendationObjectType: RecommendationObjectType
  ): String {
    return "connection"
  }

  protected open fun toSerialId(originalSerial: String,
                                recommendationObjectType: RecommendationObjectType): String {
    // Looks up the local serial for the proxy's object id by type: a through Attendee, e through
    // Event, et through Index by name. Any other type gives an empty string, which
    // parseRecommendation treats as a drop.
    return when (recommendationObjectType.type) {
      "a" -> "${Attendee.getSerialByOriginal(originalSerial)}"
      "e" -> "${Event.findSerial(originalSerial)}"
      "et" -> "${Index.findSerialByName(originalSerial)}"
      else -> ""
    }
  }

  override fun parseRecommendation(proxyReco: ProxyRecommendationsResponse.RecommendationsData.Recommendation):
      ApiRecommendation? {
    val type = RecommendationObjectType(
        proxyReco.type, proxyReco.subtype)
    // For type e and object id 42, the serial is the text of Event.findSerial("42"), while an
    // unknown type such as x gives "" and the item is skipped.
    val serial = toSerialId(proxyReco.objectId, type)

    if (serial.isEmpty() || "invalid" == type.type) {
      return null
    }

    // The source type comes from getSourceType, the phrase is passed through unchanged and the
    // last argument is null.
    return DefaultApiRecommendation(
        serial, type, getSourceType(proxyReco.objectId, type), proxyReco.phrase, null)
  }


  private suspend fun fetchRecommendations(recommendationObjectTypes: List<RecommendationObjectType>):
      ProxyRecommendationsResponse {
    // Only the first requested type is sent, and objectId and phrase are left null in the request.
    return proxyRecommendationsService.recommendations(
        type = recommendationObjectTypes[0].type,
        subtype = recommendationObjectTypes[0].subtype,
        objectId = null,
        phrase = null)
  }
}
