/*
 * Reads and writes ProxyFavsResponse JSON for Moshi in the same way as the request adapter, except
 * that error_code is optional. fromJson collects keys in any order into nullable locals and checks
 * the required ones after endObject. toJson writes msg, data and error_code in that fixed order.
 * Unknown keys in the input are skipped rather than rejected.
 */
package com.pritelor.proxy.favs.data.response

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ProxyFavsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyFavsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data", "error_code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "msg")

    private val favsListAdapter: JsonAdapter<List<ProxyFavsItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyFavsItem::class.java),
            emptySet(), "favsList")

    /**
     * The boxed Int type lets this adapter return null, so a JSON null or a missing error_code
     * both leave errorCode null.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "errorCode")

    override fun fromJson(reader: JsonReader): ProxyFavsResponse {
        var msg: String? = null
        var favsList: List<ProxyFavsItem>? = null
        var errorCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value in its local.
                0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
                        reader)
                1 -> favsList = favsListAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("favsList", "data", reader)
                // Unlike msg and data, this branch has no null check, so an explicit null is
                // accepted.
                2 -> errorCode = integerAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // msg and data are required. For example, {"msg":"ok","data":[]} succeeds with errorCode
        // null, whereas {"msg":"ok"} throws with an error naming favsList.
        return ProxyFavsResponse(
                msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
                favsList = favsList ?: throw Util.missingProperty("favsList", "data", reader),
                errorCode = errorCode)
    }

    override fun toJson(writer: JsonWriter, value: ProxyFavsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("data")
        favsListAdapter.toJson(writer, value.favsList)
        writer.name("error_code")
        integerAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ProxyFavsResponse").append(')') }
}
