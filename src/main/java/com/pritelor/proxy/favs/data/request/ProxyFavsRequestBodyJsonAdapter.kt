/*
 * Converts ProxyFavsRequestBody to and from JSON for Moshi. fromJson reads keys in any order into
 * nullable locals, then builds the object once the closing brace is consumed. toJson writes the
 * three keys in a fixed order. One string adapter serves both ssoId and ssoToken, and the list
 * adapter hands each element to Moshi's adapter for ProxyFavsItem.
 */
package com.pritelor.proxy.favs.data.request

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ProxyFavsRequestBodyJsonAdapter(moshi: Moshi) :
        JsonAdapter<ProxyFavsRequestBody>() {
    /**
     * The position of each name here is the number selectName returns below, so reordering these
     * strings means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "ssoId")

    private val favsListAdapter: JsonAdapter<List<ProxyFavsItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyFavsItem::class.java),
            emptySet(), "favsList")

    override fun fromJson(reader: JsonReader): ProxyFavsRequestBody {
        var ssoId: String? = null
        var ssoToken: String? = null
        var favsList: List<ProxyFavsItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice keeps its last value, because each branch simply overwrites
            // its local.
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once, while an absent key is caught only after
                // the loop, by missingProperty.
                0 -> ssoId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoId",
                        "sso_id", reader)
                1 -> ssoToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoToken",
                        "sso_token", reader)
                2 -> favsList = favsListAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("favsList", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole unknown value, nested objects or arrays
                    // included, so the reader stays aligned for the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All three keys are required; for example, {"sso_id":"a","data":[]} fails here with an
        // error naming ssoToken.
        return ProxyFavsRequestBody(
                ssoId = ssoId ?: throw Util.missingProperty("ssoId", "sso_id", reader),
                ssoToken = ssoToken ?: throw Util.missingProperty("ssoToken", "sso_token", reader),
                favsList = favsList ?: throw Util.missingProperty("favsList", "data", reader))
    }

    override fun toJson(writer: JsonWriter, value: ProxyFavsRequestBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sso_id")
        stringAdapter.toJson(writer, value.ssoId)
        writer.name("sso_token")
        stringAdapter.toJson(writer, value.ssoToken)
        writer.name("data")
        favsListAdapter.toJson(writer, value.favsList)
        writer.endObject()
    }

    /**
     * The capacity 42 only presizes the builder; the result is a fixed label.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ProxyFavsRequestBody").append(')') }
}
