/*
 * Converts ProxySessionStatusResponse to and from JSON with Moshi, handing each field's value to
 * an adapter obtained from the Moshi instance passed in. fromJson accepts keys in any order,
 * collects them into local nullable variables, skips unknown keys, and builds the response only
 * after the object ends. toJson always writes all three keys, including nulls.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated from [ProxySessionStatusResponse]. */
@Suppress("RedundantVisibilityModifier", "UNUSED_ANONYMOUS_PARAMETER", "FunctionName")
public class ProxySessionStatusResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxySessionStatusResponse>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, so reordering
   * these names means changing the 0, 1 and 2 branches as well.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  /**
   * javaObjectType asks for the boxed Integer adapter, so a JSON null or a missing key leaves
   * errorCode null.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  private val dataAdapter: JsonAdapter<ProxySessionStatusResponse.Data?> =
      moshi.adapter(ProxySessionStatusResponse.Data::class.java, emptySet(), "data")

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("ProxySessionStatusResponse").append(')') }

  override fun fromJson(reader: JsonReader): ProxySessionStatusResponse {
    var msg: String? = null
    var errorCode: Int? = null
    var data: ProxySessionStatusResponse.Data? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Only msg rejects an explicit null here; errorCode and data take null as is.
        0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
        1 -> errorCode = integerAdapter.fromJson(reader)
        2 -> data = dataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"msg":"ok"} gives errorCode null and data null, while {"error_code":3} throws
    // because msg never appeared.
    return ProxySessionStatusResponse(
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
        errorCode = errorCode,
        data = data
    )
  }

  override fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("error_code")
    integerAdapter.toJson(writer, value.errorCode)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
