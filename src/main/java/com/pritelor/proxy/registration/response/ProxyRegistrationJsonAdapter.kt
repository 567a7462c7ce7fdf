/*
 * Converts a single ProxyRegistration to and from JSON, mapping the snake_case key object_id to
 * objectId and passing the other keys through unchanged. One String adapter serves the four
 * required fields, and a separate adapter typed as nullable serves subtype. fromJson collects
 * values into local nullable variables while it streams the members. After the object closes, it
 * checks each required value and builds the instance. toJson writes all five keys in a fixed
 * order.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxyRegistrationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProxyRegistration>() {

    private val options: JsonReader.Options
    private val stringAdapter: JsonAdapter<String>
    /**
     * This is resolved from the same String class as stringAdapter, but the field is typed
     * nullable so that a null subtype result is allowed.
     */
    private val subtypeAdapter: JsonAdapter<String?>

    init {
        // Positions 0 to 4 match the when branches in fromJson, so reordering this list requires
        // renumbering them.
        options = JsonReader.Options.of(*arrayOf("object_id", "status", "type", "timestamp", "subtype"))
        stringAdapter = moshi.adapter(String::class.java, emptySet(), "objectId")
        subtypeAdapter = moshi.adapter(String::class.java, emptySet(), "subtype")
    }

    override fun fromJson(reader: JsonReader): ProxyRegistration {
        var objectId: String? = null
        var status: String? = null
        var type: String? = null
        var timestamp: String? = null
        var subtype: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order. Each matched key overwrites its variable, so if a key
            // is duplicated, the last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    objectId = stringAdapter.fromJson(reader)
                    // An explicit null for a required field fails immediately and reports both the
                    // Kotlin name and the JSON name.
                    if (objectId == null) {
                        throw Util.unexpectedNull("objectId", "object_id", reader)
                    }
                }

                1 -> {
                    status = stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "status", reader)
                    }
                }

                2 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }

                3 -> {
                    timestamp = stringAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    }
                }

                // An absent or null subtype stays null and is not checked after the loop.
                4 -> subtype = subtypeAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // The checks run in field order, so an object missing both object_id and type reports only
        // object_id.
        if (objectId == null) {
            throw Util.missingProperty("objectId", "object_id", reader)
        }
        if (status == null) {
            throw Util.missingProperty("status", "status", reader)
        }
        if (type == null) {
            throw Util.missingProperty("type", "type", reader)
        }
        if (timestamp == null) {
            throw Util.missingProperty("timestamp", "timestamp", reader)
        }
        // timestamp is passed through as the raw string; no date parsing happens here.
        return ProxyRegistration(objectId, status, type, timestamp, subtype)
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistration?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value.timestamp)
        writer.name("subtype")
        // subtype is written last, and its key is emitted even when the value is null.
        subtypeAdapter.toJson(writer, value.subtype)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(39)
            .append("GeneratedJsonAdapter(")
            .append("ProxyRegistration")
            .append(')')
            .toString()
    }
}
