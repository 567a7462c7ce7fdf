package com.pritelor.proxy.recommendations

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * All three fields are nullable, so a body that carries only msg and error_code, or only data,
 * still parses.
 */
@JsonClass(generateAdapter = true)
data class ProxyRecommendationsResponse(
    val msg: String?,
    val data: RecommendationsData?,
    @field:Json(name="error_code")
    val errorCode: Int?
) {
    @JsonClass(generateAdapter = true)
    data class RecommendationsData(val recommendations: List<Recommendation>) {
        @JsonClass(generateAdapter = true)
        data class Recommendation(
            @field:Json(name="object_id")
            val objectId: String,
            val type: String,
            val subtype: String?,
            val phrase: String?
        )
    }
}
