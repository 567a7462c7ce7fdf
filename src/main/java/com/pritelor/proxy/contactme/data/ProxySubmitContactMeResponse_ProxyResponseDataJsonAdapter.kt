/*
 * Converts the nested data object of a contact-me reply to and from JSON. The keys "message" and
 * "status" are required, and "start_time" and "end_time" are optional. The required strings go
 * through one adapter that rejects null results. Both times share a second adapter whose null
 * results are kept. Reading gathers the fields in any order and builds the object once the JSON
 * object closes. Writing names all four keys in a fixed order.
 */
package com.pritelor.proxy.contactme.data

import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse.ProxyResponseData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxySubmitContactMeResponse_ProxyResponseDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxyResponseData>() {

  private val options: JsonReader.Options = JsonReader.Options.of("message", "status",
      "start_time", "end_time")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  /**
   * This adapter is looked up from String::class.java like stringAdapter but is typed to allow
   * null, so a null result is stored rather than rejected.
   */
  private val startTimeAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "startTime")

  override fun fromJson(reader: JsonReader): ProxyResponseData {
    reader.beginObject()
    var message: String? = null
    var contactMeStatus: String? = null
    var startTime: String? = null
    var endTime: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        1 -> contactMeStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contactMeStatus",
            "status", reader)
        // Unlike message and status, a missing or null start_time or end_time leaves the field
        // null instead of failing.
        2 -> startTime = startTimeAdapter.fromJson(reader)
        3 -> endTime = startTimeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only message and contactMeStatus are checked here; for example, an object holding just
    // "message" fails on "status".
    return ProxyResponseData(
        message = message ?: throw Util.missingProperty("message", "message", reader),
        contactMeStatus = contactMeStatus ?: throw Util.missingProperty("contactMeStatus", "status",
            reader),
        startTime = startTime,
        endTime = endTime
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyResponseData?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    stringAdapter.toJson(writer, value.contactMeStatus)
    writer.name("start_time")
    startTimeAdapter.toJson(writer, value.startTime)
    writer.name("end_time")
    startTimeAdapter.toJson(writer, value.endTime)
    writer.endObject()
  }

  /**
   * Capacity 68 is the exact length: a 21-character prefix, a 46-character qualified name and the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(68) {
      append("GeneratedJsonAdapter(").append("ProxySubmitContactMeResponse.ProxyResponseData").append(')')
    }
}
