/*
 * Converts data-extension JSON objects with the keys key, value, title, subtitle and picture_url
 * to and from ProxyMeetingResponse.Data.Meeting.DataExtension. Only key is required; the other
 * four are optional strings that fall back to their declared Kotlin defaults when absent. fromJson
 * records which keys it read in a bitmask and passes it to a constructor found by reflection,
 * which is cached across calls.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyMeetingResponse_Data_Meeting_DataExtensionJsonAdapter(moshi:
        Moshi) : JsonAdapter<ProxyMeetingResponse.Data.Meeting.DataExtension>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("key", "value", "title", "subtitle", "picture_url")

    private val keyAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java,  kotlin.collections.emptySet(), "key")

    /**
     * Nullable String adapter shared by value, title, subtitle and picture_url.
     */
    private val valueAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java,  kotlin.collections.emptySet(), "value")

    @Volatile
    private var cachedConstructor: Constructor<ProxyMeetingResponse.Data.Meeting.DataExtension>? = null

    override fun fromJson(reader: JsonReader):
            ProxyMeetingResponse.Data.Meeting.DataExtension? {
        reader.beginObject()
        // Every bit starts set, so each optional parameter takes its default unless its key is
        // read below.
        var mask0 = -1
        var key: String? = null
        var value: String? = null
        var title: String? = null
        var subtitle: String? = null
        var pictureUrl: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    key = keyAdapter.fromJson(reader)
                    if (key == null) {
                        throw Util.unexpectedNull("key", "key", reader)
                    }
                }
                // Bits 1 to 4 match the parameter indexes of value, title, subtitle and
                // pictureUrl; key, at index 0, clears no bit because it has no default.
                1 -> {
                    value = valueAdapter.fromJson(reader)
                    // Example: JSON holding only key and title clears just bit 2 (0x4), leaving
                    // the mask at 0xfffffffb, so value, subtitle and pictureUrl take their
                    // defaults. An explicit JSON null also clears its bit, which makes the
                    // property null rather than its default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    title = valueAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    subtitle = valueAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    pictureUrl = valueAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor: Constructor<ProxyMeetingResponse.Data.Meeting.DataExtension>? =
                this.cachedConstructor
        if (localConstructor == null) {
            // Five Strings, the int mask and the DefaultConstructorMarker form the synthetic
            // default-argument constructor's signature; the lookup happens only while the cache is
            // empty.
            localConstructor = ProxyMeetingResponse.Data.Meeting.DataExtension::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, String::class.java,
                            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .apply { this@ProxyMeetingResponse_Data_Meeting_DataExtensionJsonAdapter.cachedConstructor = this }
        }
        // An absent key throws missingProperty here; a null key was already rejected while
        // reading. The trailing null fills the marker slot.
        return localConstructor.newInstance(
                key ?: throw Util.missingProperty("key", "key", reader),
                value,
                title,
                subtitle,
                pictureUrl,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter,
            value: ProxyMeetingResponse.Data.Meeting.DataExtension?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all five keys in options order; null-valued ones are subject to the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("key")
        keyAdapter.toJson(writer, value.key)
        writer.name("value")
        valueAdapter.toJson(writer, value.value)
        writer.name("title")
        valueAdapter.toJson(writer, value.title)
        writer.name("subtitle")
        valueAdapter.toJson(writer, value.subtitle)
        writer.name("picture_url")
        valueAdapter.toJson(writer, value.pictureUrl)
        writer.endObject()
    }

    override fun toString(): String {
        return (StringBuilder(69)).append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.DataExtension").append(')').toString()
    }
}
