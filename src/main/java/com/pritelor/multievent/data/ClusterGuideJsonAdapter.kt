/*
 * Converts between a JSON object and ClusterGuide with Moshi's streaming API. All five keys are
 * required. fromJson reads them in any order, skips unknown keys and calls ClusterGuide's
 * constructor directly, since no field has a default. toJson writes them in a fixed order. The
 * three event lists share one delegate adapter, and meta and app share another.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ClusterGuideJsonAdapter(moshi: Moshi) : JsonAdapter<ClusterGuide>() {
    /**
     * Indices follow this order, 0 for featured through 4 for app, matching the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "featured", "events", "private", "meta", "app"
    )
    /**
     * Parses each element with whatever adapter the given Moshi supplies for ClusterEvent; one
     * instance serves featured, events and private.
     */
    private val eventListAdapter: JsonAdapter<List<ClusterEvent>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ClusterEvent::class.java), emptySet(), "featured")
    /**
     * Values are typed Any, so Moshi's built-in object adapter yields plain maps, lists, strings,
     * doubles, booleans or null for them.
     */
    private val metaAdapter: JsonAdapter<Map<String, Any?>> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(),
            "meta"
        )

    /**
     * JSON null for any key throws unexpectedNull at once; a key never seen throws missingProperty
     * only after the object is closed. A repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): ClusterGuide {
        var featured: List<ClusterEvent>? = null
        var events: List<ClusterEvent>? = null
        var privateEvents: List<ClusterEvent>? = null
        var meta: Map<String, Any?>? = null
        var app: Map<String, Any?>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> featured = eventListAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("featured", "featured", reader)
                1 -> events = eventListAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("events", "events", reader)
                // The JSON key private fills privateEvents.
                2 -> privateEvents = eventListAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("private", "private", reader)
                3 -> meta = metaAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("meta", "meta", reader)
                4 -> app = metaAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("app", "app", reader)
            }
        }
        reader.endObject()
        return ClusterGuide(
            featured = featured ?: throw Util.missingProperty("featured", "featured", reader),
            events = events ?: throw Util.missingProperty("events", "events", reader),
            privateEvents = privateEvents ?: throw Util.missingProperty("private", "private", reader),
            meta = meta ?: throw Util.missingProperty("meta", "meta", reader),
            app = app ?: throw Util.missingProperty("app", "app", reader),
        )
    }

    /**
     * A null ClusterGuide throws instead of becoming JSON null; wrapping the adapter with
     * nullSafe() handles that case.
     */
    override fun toJson(writer: JsonWriter, value: ClusterGuide?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("featured"); eventListAdapter.toJson(writer, value.featured)
        writer.name("events"); eventListAdapter.toJson(writer, value.events)
        writer.name("private"); eventListAdapter.toJson(writer, value.privateEvents)
        writer.name("meta"); metaAdapter.toJson(writer, value.meta)
        writer.name("app"); metaAdapter.toJson(writer, value.app)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ClusterGuide)"
}
