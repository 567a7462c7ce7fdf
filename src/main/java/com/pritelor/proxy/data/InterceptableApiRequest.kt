/*
 * An ApiRequest that also holds an ApiRequestInterceptor and gets its app info provider from the
 * Product app component. It exposes a stored interceptor exception through a getter.
 */
package com.pritelor.proxy.data

import android.content.Context
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.selbero.azimov.services.ApiRequest

class InterceptableApiRequest(
  context: Context,
  uri: String,
  private val interceptor: ApiRequestInterceptor
) : ApiRequest(context, uri, Product.getInstance().getAppComponent<AppInfoProvider>()) {

  /**
   * Null until assigned; read through the getter and through the ApiRequest extension of the same
   * name.
   */
  private var interceptorException: Exception? = null
  fun getInterceptorException(): Exception? = interceptorException
}
