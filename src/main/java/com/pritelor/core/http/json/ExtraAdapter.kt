/*
 * Moshi adapter that reads a JSON object into a ClusterEvent.Extra. It rebuilds the whole object
 * as an org.json JSONObject by walking the reader token by token, keeps that object's JSON text,
 * and copies the "url" and "api_token" members out as nullable strings. readValue branches on the
 * next token and recurses through readArray and readObject for nested values.
 */
package com.pritelor.core.http.json

import com.pritelor.multievent.data.ClusterEvent
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.selbero.azimov.util.Log
import org.json.JSONArray
import org.json.JSONObject

class ExtraAdapter : JsonAdapter<ClusterEvent.Extra>() {

    /**
     * Tries int, then long, then double, so 3 stays an Int, 5000000000 becomes a Long and 1.5
     * becomes a Double.
     */
    private fun JsonReader.readNumber(): Number = runCatching { nextInt() }.getOrElse { runCatching { nextLong() }.getOrElse { nextDouble() } }

    /**
     * A missing key yields the fallback "null" text, which is mapped back to null; a null receiver
     * also gives null.
     */
    private fun JSONObject?.optNullableString(key: String): String? = this?.optString(key, JSONObject.NULL.toString())?.let { if (JSONObject.NULL.toString() == it) null else it }

    private fun JsonReader.readArray(): JSONArray = JSONArray().also { array ->
        beginArray()
        while (peek() != JsonReader.Token.END_ARRAY) array.put(readValue())
        endArray()
    }

    private fun JsonReader.readObject(): JSONObject = JSONObject().also { obj ->
        beginObject()
        while (peek() != JsonReader.Token.END_OBJECT) obj.put(nextName(), readValue())
        endObject()
    }

    private fun JsonReader.readValue(): Any? = when (peek()) {
        JsonReader.Token.BEGIN_ARRAY -> readArray()
        JsonReader.Token.BEGIN_OBJECT -> readObject()
        JsonReader.Token.STRING -> nextString()
        JsonReader.Token.NUMBER -> readNumber()
        JsonReader.Token.BOOLEAN -> nextBoolean()
        // A JSON null comes back as Kotlin null, and JSONObject.put then drops that member, so
        // {"url": null} reads the same as a missing url.
        JsonReader.Token.NULL -> nextNull<Any>()
        else -> throw JsonEncodingException("Unexpected token: ${peek()}")
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: ClusterEvent.Extra?) {}

    @FromJson
    override fun fromJson(reader: JsonReader): ClusterEvent.Extra? =
        if (reader.peek() == JsonReader.Token.NULL) {
            // A JSON null yields a null Extra and consumes the token.
            reader.nextNull()
        } else {
            val obj = reader.readObject()
            val json = obj.toString().ifEmpty { null }

            if (json == null) {
                Log.info("DefaultEventApi", "The Extra JSON blob was either not set or parsed properly!")
            }

            // extraJsonString holds the compact text of the whole object, while the two fields are
            // copied out of it separately.
            ClusterEvent.Extra(
                extraJsonString = json,
                eventSiteUrl = obj.optNullableString("url"),
                accountsAuthToken = obj.optNullableString("api_token")
            )
        }

}
