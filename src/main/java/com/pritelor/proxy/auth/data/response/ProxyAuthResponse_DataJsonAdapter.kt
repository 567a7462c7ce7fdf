/*
 * Reads and writes the login's SSO id and token pair under the sso_id and sso_token names. Both
 * are optional, so a missing or null field reads as null, unknown names are skipped with their
 * values, and writing always emits both names.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ProxyAuthResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyAuthResponse.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "ssoId")

    override fun fromJson(reader: JsonReader): ProxyAuthResponse.Data {
        var ssoId: String? = null
        var ssoToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // 0 is sso_id and 1 is sso_token, by their order in options; -1 marks any other name.
            when (reader.selectName(options)) {
                0 -> ssoId = stringAdapter.fromJson(reader)
                1 -> ssoToken = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyAuthResponse.Data(ssoId = ssoId, ssoToken = ssoToken)
    }

    override fun toJson(writer: JsonWriter, value: ProxyAuthResponse.Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sso_id")
        // Both names are written in fixed order, sso_id first, whatever the values.
        stringAdapter.toJson(writer, value.ssoId)
        writer.name("sso_token")
        stringAdapter.toJson(writer, value.ssoToken)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ProxyAuthResponse.Data)"
}
