/*
 * Reads and writes ScheduleDatabaseService.ScheduleUpdateResponse as a JSON object with Moshi.
 * fromJson matches each key against a fixed option list and decodes its value with one of four
 * delegate adapters. It also records in a bitmask which constructor parameters were present. It
 * then calls the class's default-argument constructor, which is found by reflection once and
 * cached, so absent fields take their Kotlin defaults. toJson writes all seven properties back
 * under the same key names.
 */
package com.pritelor.database.schedule

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScheduleDatabaseService_ScheduleUpdateResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ScheduleDatabaseService.ScheduleUpdateResponse>() {
    /**
     * Order matters here: selectName returns the index in this list, and the when branches in
     * fromJson rely on it, so for example "size" is 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "version",
        "status", "type", "content", "size", "error_code")

    /**
     * Nullable String adapter, reused for status and content as well as msg.
     */
    private val msgAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "msg")

    /**
     * Also decodes type; fromJson rejects a JSON null for either version or type.
     */
    private val versionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "version")

    private val sizeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "size")

    private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "errorCode")

    @Volatile
    private var constructorRef: Constructor<ScheduleDatabaseService.ScheduleUpdateResponse>? = null

    override fun fromJson(reader: JsonReader):
        ScheduleDatabaseService.ScheduleUpdateResponse {
        var msg: String? = null
        var version: String? = null
        var status: String? = null
        var type: String? = null
        var content: String? = null
        var size: Long = 0L
        var errorCode: Int? = null
        // A set bit means the constructor parameter keeps its default value
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1 and both its name and value are skipped, so extra fields are
            // ignored.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // msg clears no mask bit, so it is passed exactly as read, which is null when the
                // key is absent.
                0 -> msg = this.msgAdapter.fromJson(reader)
                1 -> {
                    version = this.versionAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("version", "version", reader)
                    // Clears only the version bit, so the constructor uses the parsed value.
                    // Example: {"version":"3","size":10} clears the version and size bits, while
                    // status, type, content and errorCode keep their defaults.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    status = this.msgAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    type = this.versionAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    content = this.msgAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    // The adapter's declared type is non-null, but a JSON null still comes back as
                    // null here and becomes an error naming the field.
                    size = this.sizeAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("size", "size", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    errorCode = this.errorCodeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // Matches the synthetic default-argument constructor: the seven properties, then the Int
        // mask, then the DefaultConstructorMarker, which is passed as null.
        val localConstructor: Constructor<ScheduleDatabaseService.ScheduleUpdateResponse> =
            this.constructorRef ?: ScheduleDatabaseService.ScheduleUpdateResponse::class.java
                .getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        return localConstructor.newInstance(
            msg,
            version,
            status,
            type,
            content,
            size,
            errorCode,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter,
            value: ScheduleDatabaseService.ScheduleUpdateResponse?) {
        // Accepts non-null values only; callers that need to write null must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        this.msgAdapter.toJson(writer, value.msg)
        writer.name("version")
        this.versionAdapter.toJson(writer, value.version)
        writer.name("status")
        this.msgAdapter.toJson(writer, value.status)
        writer.name("type")
        this.versionAdapter.toJson(writer, value.type)
        writer.name("content")
        this.msgAdapter.toJson(writer, value.content)
        writer.name("size")
        this.sizeAdapter.toJson(writer, value.size)
        writer.name("error_code")
        this.errorCodeAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }

    override fun toString(): String {
        // 68 is only the StringBuilder's initial capacity; the result is
        // GeneratedJsonAdapter(ScheduleDatabaseService.ScheduleUpdateResponse).
        return (68).let { StringBuilder(it).append("GeneratedJsonAdapter(")
            .append("ScheduleDatabaseService.ScheduleUpdateResponse").append(')').toString() }
    }
}
