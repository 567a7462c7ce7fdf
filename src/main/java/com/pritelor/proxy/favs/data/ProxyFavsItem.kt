/*
 * Holds one record that Moshi maps to and from JSON, renaming two snake_case keys; only errorCode
 * may be null.
 */
package com.pritelor.proxy.favs.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyFavsItem(
    @Json(name = "object_id")
    val objectId: String,
    val timestamp: String,
    val type: String,
    val subtype: String,
    val value: String,
    /** The error code, if present */
    @Json(name = "error_code")
    val errorCode: Int?
)
