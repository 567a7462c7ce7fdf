/*
 * Produces the proxy API headers and adds them to OkHttp requests. Each buildHeaders call takes a
 * fresh UUID and signs it together with the app code. It adds the bearer token when the current
 * account has one, plus the cluster group, loading events first if the group is missing. intercept
 * applies these headers to each request that passes through. The request factory calls
 * buildHeaders directly to set headers on an ApiRequest.
 */
package com.pritelor.proxy.data

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.core.user.currentEventBaseAccount
import com.pritelor.multievent.MEGComponent
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.MathUtil
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID
import io.reactivex.SingleSource
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Http Interceptor that will add required headers for Proxy Api
 */
class ProxyHeaderInterceptor(
  private val appInfoProvider: AppInfoProvider,
  private val userManager: UserManager,
  private val megComponent: MEGComponent,
  private val uuidProvider: () -> String = { UUID.randomUUID().toString() }
) : Interceptor, ApiRequestInterceptor {
  companion object {
    private const val TAG = "ProxyHeaderInterceptor"
    private const val HMAC_KEY = "YOUR_PROXY_HMAC_KEY"
  }

  // Signs "uuid:appCode" with HmacSHA256. If the algorithm or key is rejected, it logs the error
  // and returns an empty string, so header building continues with an empty authorization value.
  private fun computeHmac(uuid: String, appCode: String): String {
    var value = ""

    try {
      value = MathUtil.hmac(HMAC_KEY, "$uuid:$appCode", "HmacSHA256")
    } catch (e: NoSuchAlgorithmException) {
      Log.verbose(TAG, "Error generating HMAC key: ${e.message}")
    } catch (e: InvalidKeyException) {
      Log.verbose(TAG, "Error generating HMAC key: ${e.message}")
    }

    return value
  }

  @Throws(MissingClusterGroupException::class)
  private fun loadClusterGroup(): String {
    var clusterGroup = appInfoProvider.createInfo().clusterGroup

    if (clusterGroup.isNullOrEmpty()) {
      // With no cluster group, this blocks the calling thread until events are known. Any emitted
      // event counts as loaded; if none is emitted, checkEventsLoaded decides, and an error counts
      // as false. After a load, the app info is read again.
      val isLoaded = megComponent.getEventUseCase().getEvents().firstElement()
        .map { true }
        .switchIfEmpty(SingleSource { megComponent.getEventUseCase().checkEventsLoaded().onErrorReturnItem(false).subscribe(it) })
        .toFuture()
        .get()
      if (isLoaded) {
        clusterGroup = appInfoProvider.createInfo().clusterGroup
      }
    }

    // The group is still empty after the load attempt, so no headers can be built.
    if (clusterGroup.isNullOrEmpty()) {
      throw MissingClusterGroupException()
    }
    return clusterGroup
  }

  @Throws(MissingClusterGroupException::class)
  fun buildHeaders(): Map<String, String> {
    val uuid = uuidProvider()
    val appCode = appInfoProvider.createInfo().appCode
    val token = userManager.currentEventBaseAccount?.token
    val clusterGroup = loadClusterGroup()
    // With no token, the token entry first reads "Bearer null" and is then removed by the key
    // filter, so the map has three or four entries.
    return mapOf(
      "X-UUID" to uuid,
      "X-EB-Authorization" to computeHmac(uuid, appCode),
      "X-EB-Token" to "Bearer $token",
      "X-EB-cluster-group" to clusterGroup
    ).filterKeys { it != "X-EB-Token" || token != null }
  }

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val requestBuilder = request.newBuilder()
    // addHeader appends, so a header already on the request stays alongside the new one. A
    // MissingClusterGroupException from buildHeaders ends the call as an IOException.
    buildHeaders().forEach {
      requestBuilder.addHeader(it.key, it.value)
    }
    val newRequest = requestBuilder.build()
    return chain.proceed(newRequest)
  }
}
