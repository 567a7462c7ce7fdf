/*
 * Reads and writes the survey list wrapper, whose one surveys field is required. The list is read
 * by an adapter for a List of Survey, so each element goes through the Survey adapter; unknown
 * names are skipped, and the read fails if surveys is null or absent.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ProxyWebSurveyResponse_DataJsonAdapter(moshi: Moshi) :
        JsonAdapter<ProxyWebSurveyResponse.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("surveys")

    private val surveysAdapter: JsonAdapter<List<ProxyWebSurveyResponse.Data.Survey>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            ProxyWebSurveyResponse.Data.Survey::class.java), emptySet(), "surveys")

    override fun fromJson(reader: JsonReader): ProxyWebSurveyResponse.Data {
        var surveys: List<ProxyWebSurveyResponse.Data.Survey>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws at once; an empty array is accepted and gives an empty
                // list.
                0 -> surveys = surveysAdapter.fromJson(reader) ?: throw Util.unexpectedNull("surveys",
                        "surveys", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyWebSurveyResponse.Data(
                surveys = surveys ?: throw Util.missingProperty("surveys", "surveys", reader))
    }

    override fun toJson(writer: JsonWriter, value: ProxyWebSurveyResponse.Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("surveys")
        // The whole list is written through the same list adapter, one Survey object per element.
        surveysAdapter.toJson(writer, value.surveys)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ProxyWebSurveyResponse.Data)"
}
