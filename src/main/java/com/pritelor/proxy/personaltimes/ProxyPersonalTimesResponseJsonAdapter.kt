/*
 * Reads and writes ProxyPersonalTimesResponse as a JSON object with Moshi, one field at a time.
 * fromJson matches each key against options and hands its value to the shared String, Data or Int
 * adapter. It builds the response only after endObject, and fails when request_id or msg is null
 * or absent. toJson writes all four names in a fixed order through the same adapters.
 */
package com.pritelor.proxy.personaltimes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyPersonalTimesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyPersonalTimesResponse>() {
    /**
     * Index order here must match the when branches in fromJson (0 request_id, 1 msg, 2 data, 3
     * error_code); reordering one without the other sends values to the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("request_id", "msg", "data", "error_code")

    /**
     * One String adapter serves both requestId and msg, for reading and for writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "requestId")

    private val dataAdapter: JsonAdapter<Data> = moshi.adapter(Data::class.java, emptySet(), "data")

    /**
     * Uses the boxed Integer class to match the nullable Int property.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "errorCode")

    override fun fromJson(reader: JsonReader): ProxyPersonalTimesResponse {
        reader.beginObject()

        var requestId: String? = null
        var msg: String? = null
        var data: Data? = null
        var errorCode: Int? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    requestId = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required string fails at once, while an absent
                    // key is only caught after the loop.
                    if (requestId == null) {
                        throw Util.unexpectedNull("requestId", "request_id", reader)
                    }
                }
                1 -> {
                    msg = stringAdapter.fromJson(reader)
                    if (msg == null) {
                        throw Util.unexpectedNull("msg", "msg", reader)
                    }
                }
                // data and error_code take whatever their adapters return, and stay null when the
                // key is absent.
                2 -> data = dataAdapter.fromJson(reader)
                3 -> errorCode = intAdapter.fromJson(reader)
                -1 -> {
                    // The name is not in options, so the name and its whole value are skipped and
                    // unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checked after endObject so a key anywhere in the object counts; for example, {"msg":"x"}
        // reaches here with requestId null and throws missingProperty.
        if (requestId == null) {
            throw Util.missingProperty("requestId", "request_id", reader)
        }
        if (msg == null) {
            throw Util.missingProperty("msg", "msg", reader)
        }
        return ProxyPersonalTimesResponse(
                requestId = requestId,
                msg = msg,
                data = data,
                errorCode = errorCode
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyPersonalTimesResponse?) {
        // A null value is refused rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("request_id")
        stringAdapter.toJson(writer, value.requestId)
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        // data and error_code are passed to their adapters even when null; how a null is written
        // is left to those adapters and the writer.
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.name("error_code")
        intAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }

    override fun toString(): String {
        // 48 is only the starting buffer size, and the result is
        // GeneratedJsonAdapter(ProxyPersonalTimesResponse).
        val sb = StringBuilder(48)
        sb.append("GeneratedJsonAdapter(").append("ProxyPersonalTimesResponse").append(')')
        return sb.toString()
    }
}
