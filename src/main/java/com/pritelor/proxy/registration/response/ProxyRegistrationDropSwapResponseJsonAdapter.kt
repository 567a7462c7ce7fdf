/*
 * Converts ProxyRegistrationDropSwapResponse to and from JSON with the keys msg, error_code and
 * data. fromJson reads the keys in any order, skips unknown ones, and passes the data object to
 * the nested Data adapter. msg and data must be present and non-null, while error_code may be
 * missing or null. toJson writes all three keys in a fixed order.
 */
package com.pritelor.proxy.registration.response

import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyRegistrationDropSwapResponse>() {
    /**
     * selectName returns 0 for msg, 1 for error_code and 2 for data, and the when branches below
     * rely on these indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")

    private val msgAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "msg")

    /**
     * javaObjectType asks for the boxed Integer adapter, which can read and write null, unlike a
     * primitive int.
     */
    private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "errorCode")

    private val dataAdapter: JsonAdapter<Data> = moshi.adapter(Data::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapResponse {
        reader.beginObject()
        var msg: String? = null
        var errorCode: Int? = null
        var data: Data? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Any key not in options is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    msg = msgAdapter.fromJson(reader)
                    // An explicit null msg fails immediately, while a missing msg fails later when
                    // the response is built.
                    if (msg == null) {
                        throw Util.unexpectedNull("msg", "msg", reader)
                    }
                }
                // error_code is not null-checked, so a missing key or a JSON null both give
                // errorCode null.
                1 -> errorCode = errorCodeAdapter.fromJson(reader)
                2 -> {
                    // The nested adapter parses the entire data object, including both
                    // registration lists, before control returns here.
                    data = dataAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data", "data", reader)
                    }
                }
            }
        }
        reader.endObject()
        // The response is built only after endObject. A key that is absent triggers
        // missingProperty, and a repeated key keeps its last value.
        return ProxyRegistrationDropSwapResponse(
            msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
            errorCode = errorCode,
            data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRegistrationDropSwapResponse?) {
        // A null response cannot be written directly; wrap this adapter with nullSafe() instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        msgAdapter.toJson(writer, value.msg)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = buildString(55) {
            append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapResponse").append(
                ')')
        }
}
