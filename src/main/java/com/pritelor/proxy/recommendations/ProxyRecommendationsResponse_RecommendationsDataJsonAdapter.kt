/*
 * Reads and writes RecommendationsData, a JSON object whose only known key, recommendations, holds
 * a list. The list is parsed by a Moshi adapter for List<Recommendation>, which uses the per-item
 * Recommendation adapter. Unlike the outer response, this key must be present and must not be
 * null.
 */
package com.pritelor.proxy.recommendations

import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse.RecommendationsData
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse.RecommendationsData.Recommendation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRecommendationsResponse_RecommendationsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RecommendationsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("recommendations")

  /**
   * The type is requested as a parameterized MutableList so that Moshi resolves a collection
   * adapter with Recommendation as its element type.
   */
  private val recommendationsAdapter: JsonAdapter<List<Recommendation>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, Recommendation::class.java),
      emptySet(), "recommendations")

  override fun toString(): String =
      buildString(70) {
          append("GeneratedJsonAdapter(").append("ProxyRecommendationsResponse.RecommendationsData").append(')') }

  override fun fromJson(reader: JsonReader): RecommendationsData {
    var recommendations: List<Recommendation>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with unexpectedNull, while an absent key is caught
        // after the loop.
        0 -> recommendations = recommendationsAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("recommendations", "recommendations", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {} reaches this point with recommendations still null and raises
    // missingProperty.
    return RecommendationsData(
        recommendations = recommendations ?: throw Util.missingProperty("recommendations",
        "recommendations", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RecommendationsData?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recommendations")
    recommendationsAdapter.toJson(writer, value.recommendations)
    writer.endObject()
  }
}
