/*
 * Lets any ApiRequest report an interceptor exception; other request types give null.
 */
package com.pritelor.proxy.data

import com.selbero.azimov.services.ApiRequest

fun ApiRequest.getInterceptorException(): Exception? {
  return (this as? InterceptableApiRequest)?.getInterceptorException()
}
