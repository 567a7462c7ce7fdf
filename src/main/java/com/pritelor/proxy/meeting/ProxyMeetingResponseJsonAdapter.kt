/*
 * Reads and writes the top-level meeting response object with Moshi, passing each of its three
 * fields to an adapter that is fetched from the Moshi instance once, when this adapter is built.
 * fromJson matches each key against a prebuilt options table, keeps the last value seen when a key
 * repeats, and skips any other key. toJson hands msg, data and error_code to their adapters in
 * that fixed order.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProxyMeetingResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyMeetingResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data", "error_code")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "msg")

    private val dataAdapter: JsonAdapter<ProxyMeetingResponse.Data?> =
        moshi.adapter(ProxyMeetingResponse.Data::class.java, emptySet(), "data")

    /**
     * Int::class.javaObjectType requests Moshi's adapter for the boxed Integer, so a JSON null
     * yields a null errorCode instead of an exception.
     */
    private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "errorCode")

    override fun toString(): String = "GeneratedJsonAdapter(" + "ProxyMeetingResponse" + ")"

    override fun fromJson(reader: JsonReader): ProxyMeetingResponse {
        reader.beginObject()
        var msg: String? = null
        var data: ProxyMeetingResponse.Data? = null
        var errorCode: Int? = null
        while (reader.hasNext()) {
            // selectName returns the index of the matching entry in options, so cases 0, 1 and 2
            // must stay in the same order as the names given to Options.of.
            when (reader.selectName(options)) {
                0 -> msg = stringAdapter.fromJson(reader)
                1 -> data = dataAdapter.fromJson(reader)
                2 -> errorCode = errorCodeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the input leaves its field null; for example, {"msg":"ok"} yields data
        // = null and errorCode = null.
        return ProxyMeetingResponse(
            msg = msg,
            data = data,
            errorCode = errorCode)
    }

    override fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value_.errorCode)
        writer.endObject()
    }
}
