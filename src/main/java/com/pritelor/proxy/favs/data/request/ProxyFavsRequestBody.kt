/*
 * Holds the ssoId, ssoToken and ProxyFavsItem list as one JSON object, with Moshi mapping them to
 * the keys sso_id, sso_token and data.
 */
package com.pritelor.proxy.favs.data.request

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyFavsRequestBody(
    @Json(name = "sso_id")
    val ssoId: String,

    @Json(name = "sso_token")
    val ssoToken: String,

    @Json(name = "data")
    val favsList: List<ProxyFavsItem>
)
