/*
 * Reads and writes a single drop-swap item, whose object_id is required and whose type and subtype
 * are optional strings. One nullable string adapter serves both type and subtype. Unknown keys are
 * skipped, and a key seen twice keeps its last value.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequest_ItemJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyRegistrationDropSwapRequest.Item>() {
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype")
  private val objectIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")
  private val typeAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "type")

  override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Item {
    var objectId: String? = null
    var type: String? = null
    var subtype: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for object_id fails at once, whereas type and subtype accept null and stay
        // null when their keys are absent.
        0 -> objectId = objectIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("objectId", "object_id", reader)
        1 -> type = typeAdapter.fromJson(reader)
        2 -> subtype = typeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProxyRegistrationDropSwapRequest.Item(
        objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
        type = type,
        subtype = subtype
    )
  }

  /**
   * Every key is written even when type or subtype is null, and whether a null value reaches the
   * output is left to the writer.
   */
  override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapRequest.Item?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    objectIdAdapter.toJson(writer, value.objectId)
    writer.name("type")
    typeAdapter.toJson(writer, value.type)
    writer.name("subtype")
    typeAdapter.toJson(writer, value.subtype)
    writer.endObject()
  }

  override fun toString(): String =
    buildString(59) {
      append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest.Item").append(')')
    }
}
