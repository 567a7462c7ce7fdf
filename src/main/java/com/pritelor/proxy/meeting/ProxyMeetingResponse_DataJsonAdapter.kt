/*
 * Reads and writes the data object that holds the meeting list, passing the list to a
 * List<Meeting> adapter built from Moshi when this adapter is created. Unlike the nullable
 * top-level fields, meetings is required: fromJson throws if the key is missing or its value is
 * JSON null, and it skips every other key.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyMeetingResponse_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("meetings")

    private val meetingsAdapter: JsonAdapter<List<ProxyMeetingResponse.Data.Meeting>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            ProxyMeetingResponse.Data.Meeting::class.java), emptySet(), "meetings")

    override fun toString(): String = "GeneratedJsonAdapter(" + "ProxyMeetingResponse.Data" + ")"

    override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data {
        reader.beginObject()
        var meetings: List<ProxyMeetingResponse.Data.Meeting>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A meetings value that is present but null fails here at once, so
                // {"meetings":null} throws unexpectedNull rather than reaching the missing-key
                // check below.
                0 -> meetings = meetingsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("meetings", "meetings", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // meetings is still null only when the key never appeared, as in {}, which raises
        // missingProperty; an empty array gives an empty list and passes.
        return ProxyMeetingResponse.Data(
            meetings = meetings ?: throw Util.missingProperty("meetings", "meetings", reader))
    }

    override fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse.Data?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("meetings")
        meetingsAdapter.toJson(writer, value_.meetings)
        writer.endObject()
    }
}
