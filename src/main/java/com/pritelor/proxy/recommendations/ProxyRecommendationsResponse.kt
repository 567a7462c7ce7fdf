package com.pritelor.proxy.recommendations

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The response payload for the proxy recommendation endpoint
 *
 * @property msg The returned error message from a proxy call
 * @property data The returned data from a proxy call
 * @property errorCode An error code in case there's an error being returned
 *
 * All three fields are nullable, so a body that carries only msg and error_code, or only data,
 * still parses.
 */
@JsonClass(generateAdapter = true)
data class ProxyRecommendationsResponse (
    val msg: String?,
    val data: RecommendationsData?,
    @Json(name = "error_code") @field:Json(name="error_code")
    val errorCode: Int?
) {

  /**
   * When data is present its recommendations list is required, so a missing list fails parsing.
   */
  @JsonClass(generateAdapter = true)
  data class RecommendationsData(
      val recommendations: List<Recommendation>
  ) {

    /**
     * objectId and type are required; subtype and phrase may be null. ProxyRecommendationsApi
     * drops type "invalid".
     */
    @JsonClass(generateAdapter = true)
    data class Recommendation(
        @Json(name = "object_id") @field:Json(name="object_id")
        val objectId: String,
        val type: String,
        val subtype: String?,
        val phrase: String?
    )
  }
}
