/*
 * Reads and writes the web survey list response: nullable msg, data and error_code fields, with
 * data parsed by the nested Data adapter and error_code by a boxed Integer adapter. Reading
 * matches names by their position in the options table, skips unknown ones with their values and
 * never fails on a missing or null field here, so a failed call can carry only msg and error_code;
 * writing emits all three names in fixed order.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ProxyWebSurveyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyWebSurveyResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data", "error_code")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "msg")

    private val dataAdapter: JsonAdapter<ProxyWebSurveyResponse.Data?> =
            moshi.adapter(ProxyWebSurveyResponse.Data::class.java, emptySet(), "data")

    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "errorCode")

    override fun fromJson(reader: JsonReader): ProxyWebSurveyResponse {
        var msg: String? = null
        var data: ProxyWebSurveyResponse.Data? = null
        var errorCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> msg = stringAdapter.fromJson(reader)
                // A failure in the nested Data adapter, such as a missing surveys list, propagates
                // out of this read.
                1 -> data = dataAdapter.fromJson(reader)
                2 -> errorCode = intAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With no data field, data stays null, e.g. {"msg":"x","error_code":3} gives a response
        // with null data.
        return ProxyWebSurveyResponse(msg = msg, data = data, errorCode = errorCode)
    }

    override fun toJson(writer: JsonWriter, value: ProxyWebSurveyResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.name("error_code")
        intAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ProxyWebSurveyResponse)"
}
