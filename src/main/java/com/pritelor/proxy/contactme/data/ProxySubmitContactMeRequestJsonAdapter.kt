/*
 * Converts a contact-me submission request to and from a JSON object with the keys "sso_id",
 * "sso_token" and "data". Reading collects each key into a nullable local in any order and builds
 * the request only after the object closes, so a missing key fails with an error naming both the
 * property and the JSON key. Writing names all three keys in a fixed order.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxySubmitContactMeRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxySubmitContactMeRequest>() {

  /**
   * Each name's position is the number matched in fromJson's when, so reordering these names
   * changes which field each key fills.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sso_id",
      "sso_token", "data")

  /**
   * This one adapter is shared by sso_id and sso_token.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "ssoId")

  private val dataAdapter: JsonAdapter<ProxyContactMeData> =
      moshi.adapter(ProxyContactMeData::class.java, emptySet(), "data")

  override fun fromJson(reader: JsonReader): ProxySubmitContactMeRequest {
    reader.beginObject()
    var ssoId: String? = null
    var ssoToken: String? = null
    var data: ProxyContactMeData? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails at once, while a repeated key just overwrites the earlier value.
        0 -> ssoId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoId", "sso_id", reader)
        1 -> ssoToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoToken",
            "sso_token", reader)
        2 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key never seen is still null and fails here, after endObject; for example, an object
    // holding only sso_id fails on sso_token.
    return ProxySubmitContactMeRequest(
        ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
        ssoToken = ssoToken ?: throw Util.missingProperty("ssoToken", "sso_token", reader),
        data = data ?: throw Util.missingProperty("data", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxySubmitContactMeRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sso_id")
    stringAdapter.toJson(writer, value.ssoId)
    writer.name("sso_token")
    stringAdapter.toJson(writer, value.ssoToken)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  /**
   * Capacity 49 is the exact length: 21 characters of prefix, 27 of class name and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ProxySubmitContactMeRequest").append(')')
    }
}
