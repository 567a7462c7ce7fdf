/*
 * Converts location JSON objects with an optional "id" and a required "name" to and from
 * ProxyMeetingResponse.Data.Meeting.Location. No parameter defaults are tracked, so fromJson calls
 * the constructor directly instead of through reflection, and no state is kept between calls.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyMeetingResponse_Data_Meeting_LocationJsonAdapter(moshi:
        Moshi) : JsonAdapter<ProxyMeetingResponse.Data.Meeting.Location>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("id", "name")

    /**
     * The two adapters both handle String and differ only in nullability: id accepts null, while
     * name rejects it.
     */
    private val idAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java,  kotlin.collections.emptySet(), "id")

    private val nameAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java,  kotlin.collections.emptySet(), "name")

    override fun fromJson(reader: JsonReader):
            ProxyMeetingResponse.Data.Meeting.Location? {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        while (reader.hasNext()) {
            // Unknown keys are skipped with their values; if a key repeats, the last value read
            // wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = idAdapter.fromJson(reader)
                // A JSON null name fails here with unexpectedNull; an absent name fails at
                // construction with missingProperty.
                1 -> {
                    name = nameAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
            }
        }
        reader.endObject()
        return ProxyMeetingResponse.Data.Meeting.Location(
                id,
                name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter,
            value: ProxyMeetingResponse.Data.Meeting.Location?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes both keys; a null id appears only if the writer serializes nulls.
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String {
        return (StringBuilder(64)).append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.Location").append(')').toString()
    }
}
