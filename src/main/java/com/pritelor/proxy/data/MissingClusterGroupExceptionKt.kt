package com.pritelor.proxy.data

import com.pritelor.proxy.ProxyHelper
import com.selbero.azimov.services.ApiRequest

/**
 * Helper function to get [MissingClusterGroupException] from [ApiRequest]#intercepterException.
 * @return A [MissingClusterGroupException] if it exists or null
 */
fun ApiRequest.handleMissingClusterGroupException(): MissingClusterGroupException? {
  val exception = getInterceptorException()
  // Any other exception, or none at all, gives null and shows nothing.
  if (exception is MissingClusterGroupException) {
    // The alert is shown on every call that finds this exception.
    ProxyHelper().showAlert()
    return exception
  }
  return null
}
