/*
 * Defines the JSON body for a drop-swap call: the caller's sso_id, an optional sso_token, and a
 * data object. The data object holds lists of items to add and to remove, and each item names an
 * object_id with an optional type and subtype.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationDropSwapRequest(@Json(name = "sso_id")
                             val ssoId: String,
                             @Json(name = "sso_token")
                             val ssoToken: String?,
                             val data: Data) {

    @JsonClass(generateAdapter = true)
    data class Data(@Json(name = "add") val add: List<Item>,
                    @Json(name = "remove") val remove: List<Item>)

    @JsonClass(generateAdapter = true)
    data class Item(@Json(name = "object_id") val objectId: String,
                    val type: String?,
                    val subtype: String?)
}
