/*
 * Converts between Data and a JSON object whose only known key is personal_times. The array itself
 * is handled by a Moshi adapter for PersonalTime arrays, which is obtained once at construction.
 * Reading skips unknown keys and fails if the array is absent or null. Writing always emits the
 * key.
 */
package com.pritelor.proxy.personaltimes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Data>() {
    /**
     * selectName returns 0 for personal_times and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("personal_times")

    private val personalTimesAdapter: JsonAdapter<Array<PersonalTime>> =
            moshi.adapter<Array<PersonalTime>>(Types.arrayOf(PersonalTime::class.java), emptySet(),
            "personalTimes")

    override fun toString(): String = StringBuilder(26).append("GeneratedJsonAdapter(").append("Data").append(')').toString()

    override fun fromJson(reader: JsonReader): Data {
        var personalTimes: Array<PersonalTime>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null fails here at once rather than being treated as missing.
                    personalTimes = personalTimesAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("personalTimes", "personal_times", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is checked only after the whole object is read, so an absent key is reported here
        // rather than inside the loop.
        return Data(
                personalTimes = personalTimes ?: throw Util.missingProperty("personalTimes",
                        "personal_times", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("personal_times")
        personalTimesAdapter.toJson(writer, value.personalTimes)
        writer.endObject()
    }
}
