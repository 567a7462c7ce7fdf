/*
 * Converts ProxyRecommendationsResponse to and from a JSON object with the keys msg, data and
 * error_code, all optional on read. fromJson reads the object once, matching each key against the
 * options table and passing its value to a field adapter taken from Moshi at construction. The
 * nested data object goes to whatever adapter Moshi supplies for RecommendationsData. toJson
 * writes the same three keys in a fixed order.
 */
package com.pritelor.proxy.recommendations

import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse.RecommendationsData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProxyRecommendationsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyRecommendationsResponse>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("msg", "data", "error_code")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "msg")

    private val dataAdapter: JsonAdapter<RecommendationsData?> =
            moshi.adapter(RecommendationsData::class.java, emptySet(), "data")

    /**
     * The boxed Int type lets a JSON null read back as null instead of failing as a primitive
     * would.
     */
    private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "errorCode")

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ProxyRecommendationsResponse").append(')') }

    override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse {
        var msg: String? = null
        var data: RecommendationsData? = null
        var errorCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key; a repeated
            // key overwrites the earlier value.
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
        // No field is required, so a missing or null key just leaves that property null.
        return ProxyRecommendationsResponse(
            msg = msg,
            data = data,
            errorCode = errorCode
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRecommendationsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }
}
