/*
 * Converts ProxyRegistrationGetResponse to and from JSON with Moshi. The constructor gets one
 * delegate adapter per property from the supplied Moshi. fromJson streams the object's members and
 * dispatches on each key's position in options. toJson writes all three keys in a fixed order.
 * Unknown keys are skipped, msg must be present and non-null, and error_code and data may be
 * absent or null.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxyRegistrationGetResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProxyRegistrationGetResponse>() {

    private val options: JsonReader.Options
    private val msgAdapter: JsonAdapter<String>
    private val errorCodeAdapter: JsonAdapter<Int?>
    private val dataAdapter: JsonAdapter<ProxyRegistrationGetResponse.Data?>

    init {
        // The index order here is what the when branches in fromJson match: 0 is msg, 1 is
        // error_code and 2 is data, so reordering this list means renumbering those branches.
        options = JsonReader.Options.of(*arrayOf("msg", "error_code", "data"))
        msgAdapter = moshi.adapter(String::class.java, emptySet(), "msg")
        // The boxed Integer type is used so that error_code can come back as a Kotlin null instead
        // of forcing a primitive int.
        errorCodeAdapter = moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")
        dataAdapter = moshi.adapter(ProxyRegistrationGetResponse.Data::class.java, emptySet(), "data")
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationGetResponse {
        var msg: String? = null
        var errorCode: Int? = null
        var data: ProxyRegistrationGetResponse.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options. The name and its whole value,
            // including nested objects or arrays, are then skipped so the reader stays aligned for
            // the next key.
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

                // A null or absent error_code leaves errorCode null with no error, unlike msg.
                1 -> errorCode = errorCodeAdapter.fromJson(reader)
                2 -> data = dataAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Only an absent msg key reaches this check, because an explicit null was already rejected
        // in the loop. For example, {"error_code":3} fails here.
        if (msg == null) {
            throw Util.missingProperty("msg", "msg", reader)
        }
        return ProxyRegistrationGetResponse(msg, errorCode, data)
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationGetResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        msgAdapter.toJson(writer, value.msg)
        writer.name("error_code")
        // The error_code and data keys are written even when their values are null.
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 50 is only an initial buffer size for building the description.
        return StringBuilder(50)
            .append("GeneratedJsonAdapter(")
            .append("ProxyRegistrationGetResponse")
            .append(')')
            .toString()
    }
}
