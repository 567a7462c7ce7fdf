/*
 * Holds the JSON reply for one registration: a required msg, an optional error_code and an
 * optional single ProxyRegistration as data.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationResponse(
    val msg: String,
    @Json(name = "error_code") val errorCode: Int?,
    val data: ProxyRegistration?,
)
