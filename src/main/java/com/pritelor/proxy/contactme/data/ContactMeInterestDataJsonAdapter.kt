/*
 * Converts ContactMeInterestData to and from a JSON object with a single "message" field. options
 * lets selectName match that name to index 0, and stringAdapter reads and writes the nullable
 * text.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ContactMeInterestDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ContactMeInterestData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message")
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "contactMeReason")

    /**
     * Other fields are skipped. If "message" is missing, the reason stays null. If it is repeated,
     * the last value wins.
     */
    override fun fromJson(reader: JsonReader): ContactMeInterestData {
        var contactMeReason: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> contactMeReason = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ContactMeInterestData(
            contactMeReason = contactMeReason
        )
    }

    /**
     * The "message" name is always written, but whether a null reason appears as an explicit null
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: ContactMeInterestData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value.contactMeReason)
        writer.endObject()
    }

    /**
     * The capacity 43 is the exact length of the result: 21 characters for the prefix, 21 for the
     * class name and 1 for the parenthesis.
     */
    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(").append("ContactMeInterestData").append(')')
        }
}
