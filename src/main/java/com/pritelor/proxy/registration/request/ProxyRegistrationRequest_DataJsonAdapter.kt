/*
 * Converts ProxyRegistrationRequest.Data to and from a JSON object with the keys object_id, type
 * and subtype. fromJson reads the keys in any order and skips unknown ones. It requires a non-null
 * object_id and lets type and subtype be missing or null. toJson writes all three keys, and null
 * strings are passed on to the string adapter.
 */
package com.pritelor.proxy.registration.request

import com.pritelor.proxy.registration.request.ProxyRegistrationRequest.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationRequest_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<Data>() {
    /**
     * Indices 0, 1 and 2 from selectName map to object_id, type and subtype in the when block
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype")

    private val objectIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "objectId")

    /**
     * This single adapter serves both type and subtype, since both are nullable strings.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "type")

    override fun fromJson(reader: JsonReader): Data {
        reader.beginObject()
        var objectId: String? = null
        var type: String? = null
        var subtype: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so new server fields do
                    // not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    objectId = objectIdAdapter.fromJson(reader)
                    // A JSON null for object_id throws here. An absent object_id is only caught
                    // when the Data is built.
                    if (objectId == null) {
                        throw Util.unexpectedNull("objectId", "object_id", reader)
                    }
                }
                // No null check is made, so type and subtype end up null when their keys are
                // absent or set to JSON null.
                1 -> type = stringAdapter.fromJson(reader)
                2 -> subtype = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // objectId falls back to a missing-property error, so a Data object always has an object
        // ID.
        return Data(
            objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
            type = type,
            subtype = subtype
        )
    }

    override fun toJson(writer: JsonWriter, value: Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        objectIdAdapter.toJson(writer, value.objectId)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("subtype")
        stringAdapter.toJson(writer, value.subtype)
        writer.endObject()
    }

    /**
     * The buffer capacity is only a size hint and does not limit the string.
     */
    override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("ProxyRegistrationRequest.Data").append(')')
        }
}
