/*
 * Maps one Recommendation to and from a JSON object with the keys object_id, type, subtype and
 * phrase. objectId and type share a non-null String adapter and must be present and non-null.
 * subtype and phrase use a nullable adapter and may be absent or null. Unknown keys are skipped,
 * so extra fields do not fail the read.
 */
package com.pritelor.proxy.recommendations

import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse.RecommendationsData.Recommendation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRecommendationsResponse_RecommendationsData_RecommendationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Recommendation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype",
      "phrase")

  /**
   * This single adapter serves both required string fields, objectId and type.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "subtype")

  override fun toString(): String =
      buildString(85) {
          append("GeneratedJsonAdapter(").append("ProxyRecommendationsResponse.RecommendationsData.Recommendation").append(')') }

  override fun fromJson(reader: JsonReader): Recommendation {
    var objectId: String? = null
    var type: String? = null
    var subtype: String? = null
    var phrase: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null in a required field throws unexpectedNull naming both the Kotlin property
        // and the JSON key, here objectId and object_id.
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
            "object_id", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> subtype = nullableStringAdapter.fromJson(reader)
        3 -> phrase = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing required keys are detected only after the whole object has been read, so
    // {"type":"x"} fails here on objectId.
    return Recommendation(
        objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        subtype = subtype,
        phrase = phrase
    )
  }

  override fun toJson(writer: JsonWriter, value: Recommendation?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("subtype")
    // subtype and phrase may be null, and the writer's null-serialization setting decides how each
    // null is emitted.
    nullableStringAdapter.toJson(writer, value.subtype)
    writer.name("phrase")
    nullableStringAdapter.toJson(writer, value.phrase)
    writer.endObject()
  }
}
