/*
 * Drop/swap response with a message, an optional error code, and Data listing the added and
 * removed registrations.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationDropSwapResponse(
    val msg: String,
    @Json(name = "error_code")
    val errorCode: Int?,
    val data: Data
) {

    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "added")
        val added: List<ProxyRegistration>,
        @Json(name = "removed")
        val removed: List<ProxyRegistration>
    )
}
