/*
 * Moshi adapter for ProxyContactMeData. object_id and subtype share one nullable string adapter.
 * interest is delegated to the ContactMeInterestData adapter from the same Moshi instance.
 * fromJson accepts fields in any order and builds the object only after the closing brace.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxyContactMeDataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyContactMeData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "subtype", "interest")
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "objectId")
    private val interestAdapter: JsonAdapter<ContactMeInterestData> =
        moshi.adapter(ContactMeInterestData::class.java, emptySet(), "interestdata")

    /**
     * Unknown names are skipped and missing string fields stay null, but interest is required.
     */
    override fun fromJson(reader: JsonReader): ProxyContactMeData {
        var objectId: String? = null
        var subtype: String? = null
        var interestdata: ContactMeInterestData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> objectId = stringAdapter.fromJson(reader)
                1 -> subtype = stringAdapter.fromJson(reader)
                // An explicit "interest": null fails here with an unexpected-null error.
                2 -> interestdata = interestAdapter.fromJson(reader)?: throw Util.unexpectedNull("interestdata", "interest", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyContactMeData(
            objectId = objectId,
            subtype = subtype,
            interestdata = interestdata ?: throw Util.missingProperty("interestdata", "interest", reader)

        )
    }

    /**
     * The names are written in the fixed order object_id, subtype, interest; whether null strings
     * are kept follows the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: ProxyContactMeData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("subtype")
        stringAdapter.toJson(writer, value.subtype)
        writer.name("interest")
        interestAdapter.toJson(writer, value.interestdata)
        writer.endObject()
    }

    /**
     * The capacity 40 is the exact result length: 21 characters for the prefix, 18 for the class
     * name and 1 for the parenthesis.
     */
    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(").append("ProxyContactMeData").append(')')
        }
}
