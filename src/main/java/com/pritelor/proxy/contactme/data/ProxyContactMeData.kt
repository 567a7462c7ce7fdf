/*
 * Carries the target object id, the subtype and the interest block, which Moshi maps to object_id,
 * subtype and interest.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyContactMeData(
    @Json(name = "object_id")
    val objectId: String?,

    @Json(name = "subtype")
    val subtype: String?,

    @Json(name = "interest")
    val interestdata: ContactMeInterestData
)
