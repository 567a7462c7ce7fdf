/*
 * Reads and writes AttendeeUpdateResponse as JSON with Moshi. fromJson matches each name against
 * options and reads the value with a per-type adapter. For every defaulted field it sees, it
 * clears a bit in a mask. It then calls the data class constructor that takes this mask, so fields
 * that never appeared get their declared defaults. That constructor is found by reflection once
 * and cached. toJson writes all six fields in a fixed order.
 */
package com.pritelor.database.attendee

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * internal data class AttendeeUpdateResponse(
 *     val msg: String?,
 *     val version: String? = null,
 *     val content: String? = null,
 *     val size: Long? = 0,
 *     @Json(name = "schema_version")
 *     val schemaVersion: String? = null,
 *     @Json(name = "error_code")
 *     val errorCode: Int? = null,
 * )
 * ```
 */
@Suppress("unused")
internal class AttendeeDatabaseService_AttendeeUpdateResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<AttendeeDatabaseService.AttendeeUpdateResponse>() {
    /**
     * This order fixes the indices matched in fromJson, from 0 for msg through 5 for error_code.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "msg", "version", "content", "size", "schema_version", "error_code"
    )

    /**
     * One nullable String adapter serves msg, version, content and schema_version.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "msg"
    )

    /**
     * Boxed types let a JSON null decode to null instead of failing.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "size")

    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "errorCode")

    /**
     * Volatile, so a constructor found on one thread is seen by the others. A race only repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AttendeeDatabaseService.AttendeeUpdateResponse>? = null

    override fun toString(): String = buildString(68) {
        append("GeneratedJsonAdapter(")
        append("AttendeeDatabaseService.AttendeeUpdateResponse")
        append(')')
    }

    override fun fromJson(reader: JsonReader): AttendeeDatabaseService.AttendeeUpdateResponse {
        var constructorRef = constructorRef
        var msg: String? = null
        var version: String? = null
        var content: String? = null
        var size: Long? = null
        var schemaVersion: String? = null
        var errorCode: Int? = null
        // All bits start set, which means "use the default". Example: {"version":"3","size":5}
        // clears bits 2 and 8, giving -11, so content, schemaVersion and errorCode take their
        // defaults while size is 5. Bit 1 belongs to msg and is never cleared, since msg has no
        // default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> msg = stringAdapter.fromJson(reader)
                1 -> {
                    version = stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    content = stringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    // An explicit "size": null also clears the bit, so the result holds null
                    // rather than the default 0.
                    size = longAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    schemaVersion = stringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    errorCode = integerAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter list is the six fields, then the Int mask, then the marker type taken by
        // the defaults constructor.
        if (constructorRef == null) {
            constructorRef =
                AttendeeDatabaseService.AttendeeUpdateResponse::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaObjectType,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructorRef
        }
        // The trailing null fills the marker parameter.
        return constructorRef.newInstance(
            msg,
            version,
            content,
            size,
            schemaVersion,
            errorCode,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: AttendeeDatabaseService.AttendeeUpdateResponse?) {
        // A null value is rejected here; wrapping the adapter with nullSafe() handles nulls.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Whether null fields actually appear in the output depends on the writer's serializeNulls
        // setting.
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("size")
        longAdapter.toJson(writer, value.size)
        writer.name("schema_version")
        stringAdapter.toJson(writer, value.schemaVersion)
        writer.name("error_code")
        integerAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }
}
