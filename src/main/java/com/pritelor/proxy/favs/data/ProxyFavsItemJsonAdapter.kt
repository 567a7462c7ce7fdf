/*
 * Reads and writes ProxyFavsItem as a JSON object using Moshi's streaming reader and writer.
 * fromJson matches each key against a fixed options table and keeps every field in a nullable
 * local. It builds the item only after the object ends, so key order in the input does not matter.
 * toJson writes all six keys in one fixed order.
 */
package com.pritelor.proxy.favs.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.util.Objects

@Suppress("UNUSED")
class ProxyFavsItemJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyFavsItem>() {

    /**
     * The position of each key is the index selectName returns, so the when branches in fromJson
     * must keep this order.
     */
    private val options = JsonReader.Options.of(
        "object_id", "timestamp", "type", "subtype", "value", "error_code")

    /**
     * A single nullable String adapter serves all five text fields, and fromJson does the non-null
     * checks itself.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "objectId")

    /**
     * The boxed Integer type lets a JSON null become a null errorCode.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")

    override fun fromJson(reader: JsonReader): ProxyFavsItem {
        var objectId: String? = null
        var timestamp: String? = null
        var type: String? = null
        var subtype: String? = null
        var value: String? = null
        var errorCode: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws here; an absent key is caught
                // later, when the item is built.
                0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("objectId", "object_id", reader)
                1 -> timestamp = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("timestamp", "timestamp", reader)
                2 -> type = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("type", "type", reader)
                3 -> subtype = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("subtype", "subtype", reader)
                4 -> value = stringAdapter.fromJson(reader) ?: throw Util
                    .unexpectedNull("value_", "value", reader)
                // errorCode stays null whether its key is missing or set to null.
                5 -> errorCode = integerAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are dropped along with their values, and a repeated known key
                    // overwrites the earlier value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A required key that never appeared leaves its local null, which throws a
        // missing-property error.
        return ProxyFavsItem(
            objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            subtype = subtype ?: throw Util.missingProperty("subtype", "subtype", reader),
            value = value ?: throw Util.missingProperty("value_", "value", reader),
            errorCode = errorCode
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyFavsItem?) {
        Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("object_id")
        stringAdapter.toJson(writer, value!!.objectId)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value.timestamp)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("subtype")
        stringAdapter.toJson(writer, value.subtype)
        writer.name("value")
        stringAdapter.toJson(writer, value.value)
        // error_code is always written, as JSON null when errorCode is null.
        writer.name("error_code")
        integerAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ProxyFavsItem)".toString()
}
