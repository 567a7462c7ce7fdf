/*
 * Top-level body of a contact-me submission: the SSO id and token plus the nested contact data,
 * sent as sso_id, sso_token and data.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxySubmitContactMeRequest(
    @Json(name = "sso_id")
    val ssoId: String,

    @Json(name = "sso_token")
    val ssoToken: String,

    @Json(name = "data")
    val data: ProxyContactMeData
)
