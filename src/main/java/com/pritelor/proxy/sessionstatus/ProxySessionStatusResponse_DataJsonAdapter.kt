/*
 * Reads and writes the session_status wrapper object, decoding its only known key with a List
 * adapter from Moshi, which in turn relies on the element adapter Moshi resolves for
 * SessionStatus. Any other key is skipped, and the list must be present and not null. toJson
 * always writes the list under its JSON name.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/** Generated from [ProxySessionStatusResponse]. */
@Suppress("RedundantVisibilityModifier", "UNUSED_ANONYMOUS_PARAMETER", "FunctionName")
public class ProxySessionStatusResponse_DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxySessionStatusResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("session_status")

  /**
   * newParameterizedType builds the List<SessionStatus> type, so Moshi returns a list adapter
   * instead of an adapter for the raw element class.
   */
  private val sessionStatusListAdapter: JsonAdapter<List<ProxySessionStatusResponse.Data.SessionStatus>>
      = moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxySessionStatusResponse.Data.SessionStatus::class.java), emptySet(), "session_status")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("ProxySessionStatusResponse.Data").append(')') }

  override fun fromJson(reader: JsonReader): ProxySessionStatusResponse.Data {
    var sessionStatusList: List<ProxySessionStatusResponse.Data.SessionStatus>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for session_status throws here, because the data class property is not
        // nullable.
        0 -> sessionStatusList = sessionStatusListAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("session_status", "session_status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"session_status":[]} yields an empty list, while {} or {"other":1} throws
    // missingProperty.
    return ProxySessionStatusResponse.Data(
        session_status = sessionStatusList ?: throw Util.missingProperty("session_status",
            "session_status", reader)
    )
  }

  /**
   * A null value throws instead of writing JSON null; callers that need null output must wrap this
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse.Data?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("session_status")
    sessionStatusListAdapter.toJson(writer, value.session_status)
    writer.endObject()
  }
}
