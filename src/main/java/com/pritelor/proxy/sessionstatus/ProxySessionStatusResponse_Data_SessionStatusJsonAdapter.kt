/*
 * Maps one session status entry between JSON and SessionStatus, where the JSON key object_id
 * becomes originalSerial and status keeps its name. fromJson takes both keys in any order, skips
 * unknown ones, and needs both present and non-null. toJson writes object_id first, then status.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated from [ProxySessionStatusResponse]. */
@Suppress("RedundantVisibilityModifier", "UNUSED_ANONYMOUS_PARAMETER", "FunctionName")
public class ProxySessionStatusResponse_Data_SessionStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxySessionStatusResponse.Data.SessionStatus>() {
  /**
   * Index 0 is object_id and index 1 is status; these indices drive the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "status")

  /**
   * This one String adapter serves both fields, since both are non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "originalSerial")

  override fun toString(): String = buildString(67) {
      append("GeneratedJsonAdapter(").append("ProxySessionStatusResponse.Data.SessionStatus")
      append(')') }

  override fun fromJson(reader: JsonReader): ProxySessionStatusResponse.Data.SessionStatus {
    var originalSerial: String? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The error names both the Kotlin property and the JSON key, so a failure points at
        // object_id in the payload.
        0 -> originalSerial = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("originalSerial", "object_id", reader)
        1 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"object_id":"A1","status":"open"} gives SessionStatus("A1", "open"), while leaving
    // out status throws missingProperty for status.
    return ProxySessionStatusResponse.Data.SessionStatus(
        originalSerial = originalSerial ?: throw Util.missingProperty("originalSerial", "object_id",
            reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  /**
   * Writing null throws; each field goes through the shared string adapter.
   */
  override fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse.Data.SessionStatus?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    stringAdapter.toJson(writer, value.originalSerial)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
