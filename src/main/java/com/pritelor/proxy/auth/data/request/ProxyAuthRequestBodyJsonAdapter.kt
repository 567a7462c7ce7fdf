/*
 * Reads and writes the auth request body as a JSON object with username and password strings.
 * Reading walks the object's names once, matching them against the options table by position,
 * skips unknown names with their values, and builds the body only when both fields came with
 * non-null values; writing emits both names in fixed order.
 */
package com.pritelor.proxy.auth.data.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxyAuthRequestBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyAuthRequestBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("username", "password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "username")

    override fun fromJson(reader: JsonReader): ProxyAuthRequestBody {
        var username: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for username, 1 for password and -1 for any other name.
            when (reader.selectName(options)) {
                // A JSON null for either field fails at once; a repeated field overwrites the
                // earlier value, so the last one wins.
                0 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                        "username", reader)
                1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                        "password", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyAuthRequestBody(
                username = username ?: throw Util.missingProperty("username", "username", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader))
    }

    override fun toJson(writer: JsonWriter, value: ProxyAuthRequestBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ProxyAuthRequestBody)"
}
