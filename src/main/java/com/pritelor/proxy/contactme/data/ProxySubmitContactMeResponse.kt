/*
 * Holds the reply to a contact-me submission: the JSON "msg" becomes requestSuccess, and the
 * nested "data" object becomes ProxyResponseData.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxySubmitContactMeResponse(
    @Json(name = "msg") val requestSuccess: String,
    val data: ProxyResponseData
) {
  /**
   * Only start_time and end_time may be null or absent.
   */
  @JsonClass(generateAdapter = true)
  data class ProxyResponseData(
      val message: String,
      @Json(name = "status") val contactMeStatus: String,
      @Json(name = "start_time") val startTime: String?,
      @Json(name = "end_time") val endTime: String?
  )
}
