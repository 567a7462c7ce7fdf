/*
 * Converts a contact-me submission reply to and from JSON, mapping the key "msg" to requestSuccess
 * and the key "data" to the nested ProxyResponseData, which is read by the adapter Moshi supplies.
 * Both keys are required: a null value fails while it is being read, an absent key fails after the
 * object ends, and unknown keys are skipped.
 */
package com.pritelor.proxy.contactme.data

import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse.ProxyResponseData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxySubmitContactMeResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxySubmitContactMeResponse>() {

  /**
   * Index 0 is "msg" and index 1 is "data", matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "requestSuccess")

  private val proxyResponseDataAdapter: JsonAdapter<ProxyResponseData> =
      moshi.adapter(ProxyResponseData::class.java, emptySet(), "data")

  override fun fromJson(reader: JsonReader): ProxySubmitContactMeResponse {
    reader.beginObject()
    var requestSuccess: String? = null
    var data: ProxyResponseData? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> requestSuccess = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestSuccess",
            "msg", reader)
        1 -> data = proxyResponseDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data",
            "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue skips a nested object or array whole, so unknown keys of any shape are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If either local is still null, the key never appeared, and the request fails here rather
    // than building a partial reply.
    return ProxySubmitContactMeResponse(
        requestSuccess = requestSuccess ?: throw Util.missingProperty("requestSuccess", "msg",
            reader),
        data = data ?: throw Util.missingProperty("data", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxySubmitContactMeResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.requestSuccess)
    writer.name("data")
    proxyResponseDataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  /**
   * Capacity 50 is the exact length: 21 characters of prefix, 28 of class name and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ProxySubmitContactMeResponse").append(')')
    }
}
