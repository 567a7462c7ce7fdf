/*
 * Converts ProxyRegistrationResponse to and from JSON. It follows the same scheme as the listing
 * reply's adapter, except that data decodes directly to one ProxyRegistration through Moshi's
 * adapter for that type. Reading streams the members, skips unknown keys, rejects a null or absent
 * msg, and leaves error_code and data null when they are absent or null. Writing emits msg,
 * error_code and data in that order.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxyRegistrationResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProxyRegistrationResponse>() {

    private val options: JsonReader.Options
    private val msgAdapter: JsonAdapter<String>
    private val errorCodeAdapter: JsonAdapter<Int?>
    private val dataAdapter: JsonAdapter<ProxyRegistration?>

    init {
        // Positions 0, 1 and 2 are the branch indices used in fromJson.
        options = JsonReader.Options.of(*arrayOf("msg", "error_code", "data"))
        msgAdapter = moshi.adapter(String::class.java, emptySet(), "msg")
        errorCodeAdapter = moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")
        // Unlike ProxyRegistrationGetResponse, data here is one ProxyRegistration object rather
        // than a wrapper that holds a list.
        dataAdapter = moshi.adapter(ProxyRegistration::class.java, emptySet(), "data")
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationResponse {
        var msg: String? = null
        var errorCode: Int? = null
        var data: ProxyRegistration? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    msg = msgAdapter.fromJson(reader)
                    if (msg == null) {
                        throw Util.unexpectedNull("msg", "msg", reader)
                    }
                }

                // error_code and data accept null or absence; only msg is validated.
                1 -> errorCode = errorCodeAdapter.fromJson(reader)
                2 -> data = dataAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // For example, {"error_code":0,"data":null} fails here because msg never appeared.
        if (msg == null) {
            throw Util.missingProperty("msg", "msg", reader)
        }
        return ProxyRegistrationResponse(msg, errorCode, data)
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationResponse?) {
        if (value == null) {
            // toJson requires a non-null value and throws NullPointerException otherwise.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        msgAdapter.toJson(writer, value.msg)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(47)
            .append("GeneratedJsonAdapter(")
            .append("ProxyRegistrationResponse")
            .append(')')
            .toString()
    }
}
