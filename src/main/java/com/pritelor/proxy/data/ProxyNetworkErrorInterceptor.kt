/*
 * Turns exceptions raised further down the OkHttp chain into made-up error responses. Callers then
 * get a status code and a JSON body with a "msg" field instead of an exception.
 */
package com.pritelor.proxy.data

import com.selbero.azimov.util.Log
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

class ProxyNetworkErrorInterceptor : Interceptor {

  private fun createErrorJson(message: String): JSONObject = JSONObject().put("msg", message)

  override fun intercept(chain: Interceptor.Chain): Response {
    val originalRequest = chain.request()
    val builder = originalRequest.newBuilder()
    return try {
      chain.proceed(builder.build())
    } catch (e: Exception) {
      Log.debug(
        "ProxyNetworkErrorInterceptor",
        "A network error occurred. Message: ${e.message}"
      )
      // The defaults apply to other exceptions: 400 with the connect message. Connect and TLS
      // handshake failures become 503, and socket timeouts become 408.
      var errorCode = HttpURLConnection.HTTP_BAD_REQUEST
      var errorBody = createErrorJson("Unable to connect to server. Please try again later.").toString()
      when (e) {
        is ConnectException,
        is SSLHandshakeException -> {
          errorCode = HttpURLConnection.HTTP_UNAVAILABLE
          errorBody = createErrorJson("Unable to connect to server. Please try again later.").toString()
        }

        is SocketTimeoutException -> {
          errorCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT
          errorBody = createErrorJson("Timeout occurred. Please try again later.").toString()
        }
      }
      // The same JSON text serves as both the body and the status message. The protocol is fixed
      // to HTTP/2, and the request recorded is the one this interceptor received.
      Response.Builder()
        .code(errorCode)
        .body(errorBody.toResponseBody())
        .message(errorBody)
        .protocol(Protocol.HTTP_2)
        .request(chain.request())
        .build()
    }
  }
}
