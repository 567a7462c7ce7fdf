/*
 * Reads and writes the Data part of a drop-swap request, which holds the add and remove lists of
 * items. A single list adapter, obtained from Moshi for List<Item>, serves both properties because
 * they share one type. Both lists are required and may be neither null nor absent, though either
 * may be empty.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequest_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("add", "remove")
    private val addAdapter: JsonAdapter<List<ProxyRegistrationDropSwapRequest.Item>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyRegistrationDropSwapRequest.Item::class.java),
                    emptySet(), "add")

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Data {
        var add: List<ProxyRegistrationDropSwapRequest.Item>? = null
        var remove: List<ProxyRegistrationDropSwapRequest.Item>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys map to options by index, where 0 is add, 1 is remove and -1 is unknown. For
            // example, {"remove":[],"add":[]} reads remove first yet builds the same Data.
            when (reader.selectName(options)) {
                0 -> add = addAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("add", "add", reader)
                1 -> remove = addAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("remove", "remove", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyRegistrationDropSwapRequest.Data(
                add = add ?: throw Util.missingProperty("add", "add", reader),
                remove = remove ?: throw Util.missingProperty("remove", "remove", reader)
        )
    }

    /**
     * Writing a null Data throws, so callers holding a nullable value must use the nullSafe
     * wrapper. Both keys are always written, add before remove.
     */
    override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapRequest.Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("add")
        addAdapter.toJson(writer, value.add)
        writer.name("remove")
        addAdapter.toJson(writer, value.remove)
        writer.endObject()
    }

    override fun toString(): String =
            buildString(59) {
                append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest.Data").append(')')
            }
}
