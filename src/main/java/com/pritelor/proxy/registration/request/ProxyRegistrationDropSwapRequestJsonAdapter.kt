/*
 * Reads and writes ProxyRegistrationDropSwapRequest as JSON with Moshi, using one adapter per
 * property. The nested data object goes to whatever adapter Moshi supplies for Data. Reading
 * collects fields in any order into local nullable variables and builds the object only after the
 * closing brace, so the required sso_id and data are checked once, at the end.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyRegistrationDropSwapRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token", "data")
  private val ssoIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "ssoId")
  private val ssoTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "ssoToken")
  private val dataAdapter: JsonAdapter<ProxyRegistrationDropSwapRequest.Data> =
      moshi.adapter(ProxyRegistrationDropSwapRequest.Data::class.java, emptySet(), "data")

  override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest {
    var ssoId: String? = null
    var ssoToken: String? = null
    var data: ProxyRegistrationDropSwapRequest.Data? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matching name in options, or -1 for an unknown name,
      // whose name and value are then both skipped. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> ssoId = ssoIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("ssoId", "sso_id", reader)
        1 -> ssoToken = ssoTokenAdapter.fromJson(reader)
        2 -> data = dataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("data", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing sso_id or data raises a missing-property error here, while an explicit JSON null
    // for either has already failed inside the loop. sso_token may be absent or null.
    return ProxyRegistrationDropSwapRequest(
        ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
        ssoToken = ssoToken,
        data = data ?: throw Util.missingProperty("data", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sso_id")
    ssoIdAdapter.toJson(writer, value.ssoId)
    writer.name("sso_token")
    ssoTokenAdapter.toJson(writer, value.ssoToken)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  override fun toString(): String =
    buildString(54) {
      append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest").append(')')
    }
}
