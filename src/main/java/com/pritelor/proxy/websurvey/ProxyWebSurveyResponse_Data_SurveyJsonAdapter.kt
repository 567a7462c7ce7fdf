/*
 * Reads and writes one web survey's JSON object (title, complete, url) with Moshi. fromJson
 * matches each name against the options table and keeps the latest value of each known name. It
 * skips unknown names and builds the Survey only when all three were seen. toJson writes the three
 * fields in a fixed order. One string adapter serves both title and url.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxyWebSurveyResponse_Data_SurveyJsonAdapter(moshi: Moshi) :
        JsonAdapter<ProxyWebSurveyResponse.Data.Survey>() {
    /**
     * The position of each name is the index that selectName returns, so a change in this order
     * needs the when branches changed with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "complete", "url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "title")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "complete")

    override fun fromJson(reader: JsonReader): ProxyWebSurveyResponse.Data.Survey {
        var title: String? = null
        var complete: Boolean? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while an absent name fails later with
                // missingProperty; a repeated name keeps its last value.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                1 -> complete = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("complete",
                        "complete", reader)
                2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                -1 -> {
                    // Unknown names are skipped together with their value, so the reader is left
                    // at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When several fields are absent, the error names the first of title, complete and url
        // that is missing.
        return ProxyWebSurveyResponse.Data.Survey(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                complete = complete ?: throw Util.missingProperty("complete", "complete", reader),
                url = url ?: throw Util.missingProperty("url", "url", reader))
    }

    override fun toJson(writer: JsonWriter, value: ProxyWebSurveyResponse.Data.Survey?) {
        // A null survey is never written as JSON null; callers wrap the adapter with nullSafe()
        // for that.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("complete")
        booleanAdapter.toJson(writer, value.complete)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ProxyWebSurveyResponse.Data.Survey)"
}
