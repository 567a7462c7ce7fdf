/*
 * Reads and writes PersonalTime as a JSON object, mapping start_time and end_time to their
 * camel-case properties. Every field except description goes through one non-null String adapter,
 * and description uses a separate nullable one. fromJson collects values into local nullables as
 * keys arrive in any order, then builds the record. Each required field therefore fails either on
 * an explicit null during the loop or on being absent at the end.
 */
package com.pritelor.proxy.personaltimes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PersonalTimeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PersonalTime>() {
    /**
     * Order matters: selectName returns the position in this list, which must match the when
     * branches 0 to 5 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "start_time",
            "end_time", "description", "location")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "id")

    /**
     * It reads the same String type as stringAdapter, but its result may be null, so description
     * can stay unset.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "description")

    override fun toString(): String = StringBuilder(34).append("GeneratedJsonAdapter(").append("PersonalTime").append(')').toString()

    override fun fromJson(reader: JsonReader): PersonalTime {
        var id: String? = null
        var name: String? = null
        var startTime: String? = null
        var endTime: String? = null
        var description: String? = null
        var location: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> {
                    startTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime"
                        , "start_time", reader)
                }
                3 -> endTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTime"
                    , "end_time", reader)
                // A null or absent description is accepted and stays null in the record.
                4 -> description = nullableStringAdapter.fromJson(reader)
                5 -> location = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "location","location", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked in declaration order, so if both id and name are absent the
        // error names id.
        return PersonalTime(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                startTime = startTime ?: throw Util.missingProperty("startTime", "start_time",
                        reader),
                endTime = endTime ?: throw Util.missingProperty("endTime", "end_time", reader),
                description = description,
                location = location ?: throw Util.missingProperty("location", "location", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PersonalTime?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("start_time")
        stringAdapter.toJson(writer, value.startTime)
        writer.name("end_time")
        stringAdapter.toJson(writer, value.endTime)
        // description goes through the nullable adapter, so a null value is handed to the writer
        // rather than rejected as the other fields would be.
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("location")
        stringAdapter.toJson(writer, value.location)
        writer.endObject()
    }
}
