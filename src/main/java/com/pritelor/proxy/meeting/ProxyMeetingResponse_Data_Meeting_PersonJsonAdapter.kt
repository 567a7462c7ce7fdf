/*
 * Converts person JSON objects, used for both the meeting organizer and its participants, to and
 * from ProxyMeetingResponse.Data.Meeting.Person. Only "name" is required, and the other seven keys
 * are optional strings read through one nullable adapter. fromJson calls the constructor directly
 * with no default mask, so any absent optional key becomes null. toJson writes all eight keys in
 * the order of options.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyMeetingResponse_Data_Meeting_PersonJsonAdapter(moshi: Moshi)
    : JsonAdapter<ProxyMeetingResponse.Data.Meeting.Person>() {
    /**
     * The position of each name is the index that selectName returns in fromJson, from 0 for "id"
     * to 7 for "picture"; reordering this list means renumbering the when branches.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("id", "name", "title", "company", "description", "email",
                    "website", "picture")

    /**
     * Nullable adapter reused for id, title, company, description, email, website and picture.
     */
    private val idAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java,  kotlin.collections.emptySet(), "id")

    private val nameAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java,  kotlin.collections.emptySet(), "name")

    override fun fromJson(reader: JsonReader):
            ProxyMeetingResponse.Data.Meeting.Person? {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var title: String? = null
        var company: String? = null
        var description: String? = null
        var email: String? = null
        var website: String? = null
        var picture: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = idAdapter.fromJson(reader)
                // A JSON null name throws unexpectedNull at once; an absent name is caught by
                // missingProperty when the object is built.
                1 -> {
                    name = nameAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                // Optional strings: an absent key and a JSON null both give null, and a repeated
                // key keeps its last value.
                2 -> title = idAdapter.fromJson(reader)
                3 -> company = idAdapter.fromJson(reader)
                4 -> description = idAdapter.fromJson(reader)
                5 -> email = idAdapter.fromJson(reader)
                6 -> website = idAdapter.fromJson(reader)
                7 -> picture = idAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return ProxyMeetingResponse.Data.Meeting.Person(
                id,
                name ?: throw Util.missingProperty("name", "name", reader),
                title,
                company,
                description,
                email,
                website,
                picture
        )
    }

    override fun toJson(writer: JsonWriter,
            value: ProxyMeetingResponse.Data.Meeting.Person?) {
        // Accepts only non-null values; callers with nullable values need nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null optional fields are written or dropped according to the writer's serializeNulls
        // setting.
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("title")
        idAdapter.toJson(writer, value.title)
        writer.name("company")
        idAdapter.toJson(writer, value.company)
        writer.name("description")
        idAdapter.toJson(writer, value.description)
        writer.name("email")
        idAdapter.toJson(writer, value.email)
        writer.name("website")
        idAdapter.toJson(writer, value.website)
        writer.name("picture")
        idAdapter.toJson(writer, value.picture)
        writer.endObject()
    }

    override fun toString(): String {
        return (StringBuilder(62)).append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.Person").append(')').toString()
    }
}
