/*
 * Converts a ProxyRegistrationRequest to and from a JSON object with the keys sso_id, sso_token
 * and data. fromJson walks the object's keys once, matches each key against options by position,
 * and hands each value to that field's adapter. The request is built only after endObject, so
 * required fields are checked once the whole object has been read. toJson always writes all three
 * keys in a fixed order, with data nested through dataAdapter.
 */
package com.pritelor.proxy.registration.request

import com.pritelor.proxy.registration.request.ProxyRegistrationRequest.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyRegistrationRequest>() {
    /**
     * The position of each name sets the index that selectName returns, which is 0 for sso_id, 1
     * for sso_token and 2 for data; the when branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token",
        "data")

    /**
     * Both string adapters accept null, so nullability is enforced in fromJson rather than by the
     * adapter.
     */
    private val ssoIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "ssoId")

    private val ssoTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "ssoToken")

    private val dataAdapter: JsonAdapter<Data> = moshi.adapter(Data::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): ProxyRegistrationRequest {
        reader.beginObject()
        var ssoId: String? = null
        var ssoToken: String? = null
        var data: Data? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped along with its whole value, including any nested
                    // object or array, so extra fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    ssoId = ssoIdAdapter.fromJson(reader)
                    // An explicit JSON null for sso_id fails at once, and the error names both
                    // ssoId and sso_id.
                    if (ssoId == null) {
                        throw Util.unexpectedNull("ssoId", "sso_id", reader)
                    }
                }
                // sso_token has no null check, so either a JSON null or a missing key leaves
                // ssoToken null.
                1 -> ssoToken = ssoTokenAdapter.fromJson(reader)
                2 -> {
                    data = dataAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data", "data", reader)
                    }
                }
            }
        }
        reader.endObject()
        // A missing required key is only detected here. If a key appears twice, the last value
        // read wins.
        return ProxyRegistrationRequest(
            ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
            ssoToken = ssoToken,
            data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationRequest?) {
        // A null value is rejected here, so nullable requests must go through nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sso_id")
        ssoIdAdapter.toJson(writer, value.ssoId)
        writer.name("sso_token")
        ssoTokenAdapter.toJson(writer, value.ssoToken)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("ProxyRegistrationRequest").append(')')
        }
}
