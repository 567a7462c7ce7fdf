/*
 * Carries the URL, HTTP method, error code and message of a failed proxy response.
 */
package com.pritelor.proxy.data

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Response

data class ProxyHttpErrorException(
  val requestUrl: HttpUrl,
  val errorCode: String,
  val writeMethod: String,
  val fallbackErrorMessage: String,
  private val response: Response
) : IOException()
