/*
 * Reads and writes ProxyRegistrationGetResponse.Data, the object holding the registrations array.
 * The list goes through a Moshi adapter for List<ProxyRegistration>, so each element is decoded by
 * the adapter Moshi resolves for ProxyRegistration. The registrations key is required and may not
 * be null. An empty array is accepted and yields an empty list.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ProxyRegistrationGetResponse_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProxyRegistrationGetResponse.Data>() {

    private val options = JsonReader.Options.of(*arrayOf("registrations"))
    /**
     * Types.newParameterizedType keeps the element type, so Moshi can choose the ProxyRegistration
     * adapter for each list item rather than decoding untyped values.
     */
    private val registrationsAdapter: JsonAdapter<List<ProxyRegistration>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ProxyRegistration::class.java), emptySet(), "registrations")

    override fun fromJson(reader: JsonReader): ProxyRegistrationGetResponse.Data {
        var registrations: List<ProxyRegistration>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Any key other than registrations yields -1 and is skipped along with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    registrations = registrationsAdapter.fromJson(reader)
                    if (registrations == null) {
                        // An explicit "registrations": null fails right away with the reader's
                        // path, before any later keys are read.
                        throw Util.unexpectedNull("registrations", "registrations", reader)
                    }
                }
            }
        }
        reader.endObject()
        if (registrations == null) {
            // This is reached only when the key never appeared, as with an input of {}.
            throw Util.missingProperty("registrations", "registrations", reader)
        }
        return ProxyRegistrationGetResponse.Data(registrations)
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationGetResponse.Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("registrations")
        registrationsAdapter.toJson(writer, value.registrations)
        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(55)
            .append("GeneratedJsonAdapter(")
            .append("ProxyRegistrationGetResponse.Data")
            .append(')')
            .toString()
    }
}
