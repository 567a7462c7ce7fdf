/*
 * Defines the JSON body for a single-registration call: sso_id, an optional sso_token, and a data
 * object naming one object_id with an optional type and subtype, the same fields a drop-swap item
 * carries.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationRequest(@Json(name = "sso_id")
                                    val ssoId: String,
                                    @Json(name = "sso_token")
                                    val ssoToken: String?,
                                    val data: Data) {

    @JsonClass(generateAdapter = true)
    data class Data(@Json(name = "object_id") val objectId: String,
                    val type: String?,
                    val subtype: String?)
}
