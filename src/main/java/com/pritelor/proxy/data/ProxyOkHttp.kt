package com.pritelor.proxy.data

import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.getAppComponent
import com.pritelor.multievent.MEGComponent
import okhttp3.OkHttpClient

/**
 * Builder for [OkHttpClient] configured for communication with the Proxy API.
 */
class ProxyOkHttp {
  /**
   * Defaults come from the Product app component; pass providers in to replace them.
   */
  class Builder(
    private val builder: OkHttpClient.Builder = OkHttpClient.Builder(),
    private val appInfoProvider: AppInfoProvider = Product.getInstance().getAppComponent(),
    private val userManager: UserManager = Product.getInstance().getAppComponent(),
    private val megComponent: MEGComponent = Product.getInstance().getAppComponent(),
  ) {
    /**
     * Read only inside build(), so disableResponseErrorHandling must be called before build.
     */
    private var errorHandlingEnabled = true

    fun build(): OkHttpClient {
      // Each build creates new interceptor instances from the injected providers.
      return EbOkHttp.Builder(builder)
        .apply {
          withAppInfo(appInfoProvider)
          withAuthenticator(userManager)
        }
        .configureDispatcher()
        .addInterceptor(ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent))
        .apply {
          // in certain cases, it is useful to intercept responses and throw exceptions
          // you would want to disable this if you are handling the response errors to get
          // other data from the error response
          if (errorHandlingEnabled) {
            addInterceptor(ProxyResponseErrorHandlerInterceptor())
          }
        }
        .addInterceptor(ProxyNetworkErrorInterceptor())
        .build()
    }

    /**
     * Returns this for chaining; clients already built keep their error handler.
     */
    fun disableResponseErrorHandling(): Builder {
      errorHandlingEnabled = false
      return this
    }
  }
}
