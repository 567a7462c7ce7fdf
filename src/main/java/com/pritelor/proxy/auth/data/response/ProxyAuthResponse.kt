package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The proxy's answer to a login: on success data holds the SSO id and token that later proxy
 * calls send; on failure msg and error_code tell why.
 */
@JsonClass(generateAdapter = true)
data class ProxyAuthResponse(
    val msg: String?,
    val data: Data?,
    @Json(name = "error_code") val errorCode: Int?
) {
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "sso_id") val ssoId: String?,
        @Json(name = "sso_token") val ssoToken: String?
    )
}
