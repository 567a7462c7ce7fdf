/*
 * Converts ProxyRegistrationDropSwapResponse.Data to and from a JSON object holding two arrays,
 * added and removed, of ProxyRegistration entries. One list adapter handles both arrays. fromJson
 * requires each key to be present and non-null but accepts empty arrays. toJson always writes
 * added before removed.
 */
package com.pritelor.proxy.registration.response

import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponse_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("added", "removed")

    /**
     * newParameterizedType builds the List<ProxyRegistration> type, so Moshi returns a list
     * adapter that parses each element as a ProxyRegistration.
     */
    private val listAdapter: JsonAdapter<List<ProxyRegistration>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        ProxyRegistration::class.java), emptySet(), "added")

    override fun fromJson(reader: JsonReader): Data {
        reader.beginObject()
        var added: List<ProxyRegistration>? = null
        var removed: List<ProxyRegistration>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, including nested arrays.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    added = listAdapter.fromJson(reader)
                    // A JSON null for added throws, while an empty array is accepted as an empty
                    // list.
                    if (added == null) {
                        throw Util.unexpectedNull("added", "added", reader)
                    }
                }
                1 -> {
                    // removed follows the same rule: a null value fails, and [] gives an empty
                    // list.
                    removed = listAdapter.fromJson(reader)
                    if (removed == null) {
                        throw Util.unexpectedNull("removed", "removed", reader)
                    }
                }
            }
        }
        reader.endObject()
        // A missing added or removed key fails here, after the object has been fully consumed.
        return Data(
            added = added ?: throw Util.missingProperty("added", "added", reader),
            removed = removed ?: throw Util.missingProperty("removed", "removed", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("added")
        // The shared list adapter writes each list as a JSON array of registration objects.
        listAdapter.toJson(writer, value.added)
        writer.name("removed")
        listAdapter.toJson(writer, value.removed)
        writer.endObject()
    }

    override fun toString(): String = buildString(60) {
            append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapResponse.Data").append(
                ')')
        }
}
