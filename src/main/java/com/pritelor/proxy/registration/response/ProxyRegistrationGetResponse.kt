/*
 * Describes the JSON reply for a registration listing: a required msg string, an optional
 * error_code, and optional data wrapping a registrations list.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationGetResponse(
    val msg: String,
    @Json(name = "error_code") val errorCode: Int?,
    val data: Data?,
) {

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "registrations") val registrations: List<ProxyRegistration>,
    )
}
