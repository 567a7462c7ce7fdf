/*
 * Moshi adapter that reads and writes TodayImageResponse by hand. fromJson walks the object once,
 * matching keys against the options table by index. It builds the response only after the closing
 * brace, so both fields must have appeared by then.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TodayImageResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TodayImageResponse>() {

    private val options = JsonReader.Options.of("msg", "data")
    private val msgAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "msg")
    private val dataAdapter: JsonAdapter<TodayImageResponse.Data> =
        moshi.adapter(TodayImageResponse.Data::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): TodayImageResponse {
        var msg: String? = null
        var data: TodayImageResponse.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the position in options (0 for msg, 1 for data) or -1 for an
            // unknown key; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                // An explicit JSON null for either field throws JsonDataException here, before the
                // rest of the object is read.
                0 -> msg = msgAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
                1 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws through missingProperty, so an object holding only
        // unknown keys cannot yield a response.
        return TodayImageResponse(
            msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
            data = data ?: throw Util.missingProperty("data", "data", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: TodayImageResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both fields are written in a fixed order, msg then data, whatever order they had when
        // read.
        writer.beginObject()
        writer.name("msg")
        msgAdapter.toJson(writer, value.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String {
        val generatedJsonAdapter = "GeneratedJsonAdapter"
        val stringBuilder = StringBuilder(40)
        stringBuilder.append(generatedJsonAdapter)
        stringBuilder.append('(')
        val generatedDataClassAdapter = "TodayImageResponse"
        stringBuilder.append(generatedDataClassAdapter)
        stringBuilder.append(')')
        return stringBuilder.toString()
    }
}
