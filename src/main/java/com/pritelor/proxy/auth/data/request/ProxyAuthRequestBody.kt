package com.pritelor.proxy.auth.data.request

import com.squareup.moshi.JsonClass

/**
 * The body of the proxy's auth call: the attendee's credentials as typed.
 */
@JsonClass(generateAdapter = true)
data class ProxyAuthRequestBody(
    val username: String,
    val password: String
)
