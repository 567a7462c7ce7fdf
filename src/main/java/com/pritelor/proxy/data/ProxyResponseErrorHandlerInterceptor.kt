/*
 * Fails any response outside the 2xx range by throwing ProxyHttpErrorException, with details taken
 * from its JSON body.
 */
package com.pritelor.proxy.data

import com.pritelor.proxy.config.ProxyConfig
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Http Interceptor that will throw exception on response errors.
 */
internal class ProxyResponseErrorHandlerInterceptor(
  private val proxyConfig: ProxyConfig = ProxyConfig()
) : Interceptor {
  @Throws(ProxyHttpErrorException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val response = chain.proceed(chain.request())

    if (!response.isSuccessful) {
      val requestUrl = response.request.url
      val writeMethod = response.request.method
      // peekBody copies the whole body without consuming it, so the response kept in the exception
      // can still be read.
      val content = response.peekBody(Long.MAX_VALUE).string()

      // A body that is not a JSON object is treated as an empty JSON object.
      val responseJson = try {
        JSONObject(content)
      } catch (e: JSONException) {
        JSONObject()
      }
      // A missing or blank error_code becomes "*", and a blank msg falls back to the configured
      // generic message. Example: the body {"msg":"Timeout"} gives code "*" and message "Timeout".
      val errorCode = responseJson.optString("error_code").takeIf { it.isNotBlank() } ?: "*"
      val fallbackErrorMessage = responseJson.optString("msg").takeIf { it.isNotBlank() }
        ?: proxyConfig.genericErrorMessage
      throw ProxyHttpErrorException(
        requestUrl,
        errorCode,
        writeMethod,
        fallbackErrorMessage,
        response
      )
    }

    return response
  }
}
