/*
 * Builds proxy ApiRequests. createRequest reads the app code, turns it into a URL with buildUrl,
 * wraps that in an InterceptableApiRequest and copies the proxy headers onto it. The context and
 * app components default to the app context and the Product app components, so callers can pass
 * their own.
 */
package com.pritelor.proxy.data

import android.content.Context
import android.net.Uri
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.getAppComponent
import com.pritelor.multievent.MEGComponent
import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.Controller
import com.selbero.azimov.services.ApiRequest

internal class ProxyAPIRequestFactory(
  private val config: ProxyConfig,
  private val context: Context = Controller.getContext(),
  private val appInfoProvider: AppInfoProvider = Product.getInstance().getAppComponent(),
  private val userManager: UserManager = Product.getInstance().getAppComponent(),
  private val megComponent: MEGComponent = Product.getInstance().getAppComponent(),
) {
  /**
   * Creates an [ApiRequest] for a given [ProxyEndpoint]
   */
  fun createRequest(endpoint: ProxyEndpoint): ApiRequest {
    val appCode = appInfoProvider.createInfo().appCode
    val uri = buildUrl(endpoint, appCode)
    val request =
      InterceptableApiRequest(context, uri, ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent))

    // A second interceptor instance builds the headers once, at creation time. buildHeaders may
    // throw MissingClusterGroupException, and createRequest does not catch it.
    ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent)
      .buildHeaders()
      .forEach {
        request.withHeader(it.key, it.value)
      }

    return request
  }

  /**
   * Builds the URL [Uri.Builder] for a given [ProxyEndpoint] and [appCode]
   */
  fun buildUrl(
    endpoint: ProxyEndpoint,
    appCode: String,
    userUuid: String? = null
  ): String {
    val host = config.host
    // A null or empty host yields an empty URL string rather than an exception.
    if (host.isNullOrEmpty()) {
      return ""
    }

    val version = config.version
    // Allow users to override appCode
    val eventCode = config.eventCode?.takeIf { it.isNotEmpty() } ?: appCode

    val uri = Uri.parse(host)

    // Each value is added as a separate path segment. Example: host plus version v1, method m and
    // event code ABC gives host/v1/m/ABC, and a non-empty userUuid u adds /u.
    val builder = uri.buildUpon()
      .appendPath(version)
      .appendPath(endpoint.method)
      .appendPath(eventCode)

    if (!userUuid.isNullOrEmpty()) {
      builder.appendPath(userUuid)
    }

    return builder.build().toString()
  }
}
