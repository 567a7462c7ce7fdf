/*
 * Holds a proxy response parsed by Moshi, where request_id and msg are required and data and
 * error_code may be null.
 */
package com.pritelor.proxy.personaltimes

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyPersonalTimesResponse(
    @Json(name = "request_id") val requestId: String,
    val msg: String,
    val data: Data?,
    @Json(name = "error_code") val errorCode: Int?
)
