/*
 * Moshi adapter for TodayImageResponse.Data, where all four lists are optional. fromJson records
 * in a bit mask which keys were present. It passes that mask with the values to Data's
 * default-argument constructor, which is found by reflection once and then kept in constructorRef.
 * toJson writes all four keys whatever their values.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TodayImageResponse_DataJsonAdapter(moshi: Moshi) : JsonAdapter<TodayImageResponse.Data>() {

    private val options = JsonReader.Options.of("morning", "afternoon", "evening", "all")
    /**
     * One list adapter serves all four fields, since they share the type List<ImageAsset>.
     */
    private val listAdapter: JsonAdapter<List<ImageAsset>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            ImageAsset::class.java,
        ),
        emptySet(),
        "morning",
    )

    /**
     * Volatile, so a constructor stored by one thread is seen by others; two first calls may each
     * look it up, and the later store replaces the earlier one.
     */
    @Volatile
    private var constructorRef: Constructor<TodayImageResponse.Data>? = null

    override fun fromJson(reader: JsonReader): TodayImageResponse.Data {
        var morning: List<ImageAsset>? = null
        var afternoon: List<ImageAsset>? = null
        var evening: List<ImageAsset>? = null
        var all: List<ImageAsset>? = null
        // -1 sets every bit, meaning every parameter takes its default; each key read clears its
        // own bit, bit 0 for morning up to bit 3 for all.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    morning = listAdapter.fromJson(reader)
                    // 4294967294.toInt() is -2, all bits but bit 0, so this marks morning as
                    // supplied; the next three constants clear bits 1, 2 and 3 the same way.
                    mask = mask and 4294967294.toInt()
                }
                1 -> {
                    afternoon = listAdapter.fromJson(reader)
                    mask = mask and 4294967293.toInt()
                }
                2 -> {
                    evening = listAdapter.fromJson(reader)
                    mask = mask and 4294967291.toInt()
                }
                3 -> {
                    all = listAdapter.fromJson(reader)
                    mask = mask and 4294967287.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<TodayImageResponse.Data>? = this.constructorRef
        // The constructor takes the four lists, the mask and a marker argument passed as null.
        // With only morning present the mask is -2, so afternoon, evening and all fall back to
        // their null defaults.
        return (localConstructor ?: TodayImageResponse.Data::class.java
            .getDeclaredConstructor(
                List::class.java,
                List::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { this.constructorRef = it }).newInstance(
            morning,
            afternoon,
            evening,
            all,
            mask,
            null as Any?
        )
    }

    override fun toJson(writer: JsonWriter, value: TodayImageResponse.Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("morning")
        listAdapter.toJson(writer, value.morning)
        writer.name("afternoon")
        listAdapter.toJson(writer, value.afternoon)
        writer.name("evening")
        listAdapter.toJson(writer, value.evening)
        writer.name("all")
        listAdapter.toJson(writer, value.all)
        writer.endObject()
    }

    override fun toString(): String {
        val generatedJsonAdapter = "GeneratedJsonAdapter"
        val stringBuilder = StringBuilder(45)
        stringBuilder.append(generatedJsonAdapter)
        stringBuilder.append('(')
        val generatedDataClassAdapter = "TodayImageResponse.Data"
        stringBuilder.append(generatedDataClassAdapter)
        stringBuilder.append(')')
        return stringBuilder.toString()
    }
}
