/*
 * Converts meeting JSON objects to ProxyMeetingResponse.Data.Meeting and back, mapping snake_case
 * keys such as start_time to camelCase properties. fromJson accepts keys in any order and matches
 * each one to a branch by its index in options. It hands nested location, organizer, participants
 * and data_extensions values to adapters that Moshi supplies. It then builds the object through a
 * constructor found by reflection, which also takes a bitmask saying which parameters use their
 * declared defaults. toJson writes every property under its JSON name in a fixed order, and the
 * only state kept between calls is the cached constructor.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyMeetingResponse_Data_MeetingJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data.Meeting>() {

    /**
     * The order of these names fixes the indexes that selectName returns in fromJson: 0 is "id"
     * and 11 is "data_extensions". Inserting or reordering a name means renumbering the when
     * branches and the mask bit.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name", "start_time", "end_time", "status", "location",
            "type", "description", "picture", "organizer", "participants",
            "data_extensions")

    /**
     * Non-null String adapter shared by id, name, start_time and end_time, the four properties
     * that must be present and non-null.
     */
    private val idAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java,  kotlin.collections.emptySet(), "id")

    /**
     * Nullable String adapter shared by status, type, description and picture, so a JSON null is
     * read and written as null.
     */
    private val statusAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java,  kotlin.collections.emptySet(), "status")

    private val locationAdapter: JsonAdapter<ProxyMeetingResponse.Data.Meeting.Location?> =
        moshi.adapter(ProxyMeetingResponse.Data.Meeting.Location::class.java,  kotlin.collections.emptySet(), "location")

    private val organizerAdapter: JsonAdapter<ProxyMeetingResponse.Data.Meeting.Person?> =
        moshi.adapter(ProxyMeetingResponse.Data.Meeting.Person::class.java,  kotlin.collections.emptySet(), "organizer")

    /**
     * Types.newParameterizedType builds the List<Person> type so that Moshi resolves a list
     * adapter whose elements go through the Person adapter.
     */
    private val participantsAdapter:
            JsonAdapter<List<ProxyMeetingResponse.Data.Meeting.Person>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            ProxyMeetingResponse.Data.Meeting.Person::class.java),  kotlin.collections.emptySet(), "participants")

    private val dataExtensionsAdapter:
            JsonAdapter<List<ProxyMeetingResponse.Data.Meeting.DataExtension>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            ProxyMeetingResponse.Data.Meeting.DataExtension::class.java),  kotlin.collections.emptySet(), "dataExtensions")

    @Volatile
    private var cachedConstructor: Constructor<ProxyMeetingResponse.Data.Meeting>? = null

    override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting? {
        reader.beginObject()
        // Mask for Kotlin's default-argument constructor, where a set bit means "use the declared
        // default for this parameter". Starting at -1 sets every bit, so defaults apply unless a
        // branch below clears a bit.
        var mask0 = -1
        var id: String? = null
        var name: String? = null
        var startTime: String? = null
        var endTime: String? = null
        var status: String? = null
        var location: ProxyMeetingResponse.Data.Meeting.Location? = null
        var type: String? = null
        var description: String? = null
        var picture: String? = null
        var organizer: ProxyMeetingResponse.Data.Meeting.Person? = null
        var participants: List<ProxyMeetingResponse.Data.Meeting.Person>? = null
        var dataExtensions: List<ProxyMeetingResponse.Data.Meeting.DataExtension>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = idAdapter.fromJson(reader)
                    // A key that is present with a JSON null fails here via unexpectedNull, while
                    // a key that is absent fails only later, at construction, via missingProperty.
                    if (id == null) {
                        throw Util.unexpectedNull("id",
                            "id", reader)
                    }
                }
                1 -> {
                    name = idAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name",
                            "name", reader)
                    }
                }
                2 -> {
                    startTime = idAdapter.fromJson(reader)
                    if (startTime == null) {
                        throw Util.unexpectedNull("startTime",
                            "start_time", reader)
                    }
                }
                3 -> {
                    endTime = idAdapter.fromJson(reader)
                    if (endTime == null) {
                        throw Util.unexpectedNull("endTime",
                            "end_time", reader)
                    }
                }
                // Optional fields: an absent key and a JSON null both leave the property null. If
                // a key repeats, the last value read wins.
                4 -> status = statusAdapter.fromJson(reader)
                5 -> location = locationAdapter.fromJson(reader)
                6 -> type = statusAdapter.fromJson(reader)
                7 -> description = statusAdapter.fromJson(reader)
                8 -> picture = statusAdapter.fromJson(reader)
                9 -> organizer = this.organizerAdapter.fromJson(reader)
                10 -> participants = participantsAdapter.fromJson(reader)
                // Only data_extensions clears a mask bit, so it alone falls back to its declared
                // default when absent; an absent participants key is passed as plain null.
                11 -> {
                    dataExtensions = dataExtensionsAdapter.fromJson(reader)
                    // 0xfffff7ff clears bit 11 (0x800), the index of the dataExtensions parameter.
                    // So -1 and 0xfffff7ff gives -2049, and the parsed list, even a JSON null,
                    // replaces the default; set bits for parameters without defaults are ignored
                    // by that constructor.
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor: Constructor<ProxyMeetingResponse.Data.Meeting>? = this.cachedConstructor
        if (localConstructor == null) {
                // The twelve property types are followed by the int mask and the
                // DefaultConstructorMarker, which is the signature of Kotlin's synthetic
                // default-argument constructor. This lookup runs only while the cache is empty.
                localConstructor = ProxyMeetingResponse.Data.Meeting::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, String::class.java,
                            String::class.java,
                            ProxyMeetingResponse.Data.Meeting.Location::class.java,
                            String::class.java, String::class.java, String::class.java,
                            ProxyMeetingResponse.Data.Meeting.Person::class.java,
                            List::class.java, List::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .apply { this@ProxyMeetingResponse_Data_MeetingJsonAdapter.cachedConstructor = this }
        }
        // Required properties are checked here, after the whole object has been read; the trailing
        // null fills the DefaultConstructorMarker slot.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                startTime ?: throw Util.missingProperty("startTime", "start_time", reader),
                endTime ?: throw Util.missingProperty("endTime", "end_time", reader),
                status,
                location,
                type,
                description,
                picture,
                organizer,
                participants,
                dataExtensions,
                mask0,
                null
        )
    }

    /**
     * Accepts only non-null values; a nullable value needs the adapter wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ProxyMeetingResponse.Data.Meeting?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all twelve keys in the same order as options; whether null-valued properties
        // appear depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("name")
        idAdapter.toJson(writer, value.name)
        writer.name("start_time")
        idAdapter.toJson(writer, value.startTime)
        writer.name("end_time")
        idAdapter.toJson(writer, value.endTime)
        writer.name("status")
        statusAdapter.toJson(writer, value.status)
        writer.name("location")
        locationAdapter.toJson(writer, value.location)
        writer.name("type")
        statusAdapter.toJson(writer, value.type)
        writer.name("description")
        statusAdapter.toJson(writer, value.description)
        writer.name("picture")
        statusAdapter.toJson(writer, value.picture)
        writer.name("organizer")
        organizerAdapter.toJson(writer, value.organizer)
        writer.name("participants")
        participantsAdapter.toJson(writer, value.participants)
        writer.name("data_extensions")
        dataExtensionsAdapter.toJson(writer, value.dataExtensions)
        writer.endObject()
    }

    /**
     * The StringBuilder argument is only an initial capacity and does not limit the result.
     */
    override fun toString(): String {
        return (StringBuilder(55)).append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting")
            .append(')').toString()
    }
}
