/*
 * Creates Segment clients from a context and write key, producing no client when the key is
 * missing, and presets the stored attribution flag before building.
 */
package com.pritelor.analytics2.data.segment

import android.content.Context
import com.segment.analytics.Analytics
import com.segment.analytics.BooleanPreference
import com.segment.analytics.internal.Utils
import com.selbero.azimov.services.ThreadManager

/** Builder to facilitate creation of [Analytics] clients when required.  */
open class SegmentBuilder private constructor(private val context: Context) {

    private var writeKey: String = ""

    open fun setWriteKey(writeKey: String?): SegmentBuilder {
        // A null key is stored as empty, which makes build return null.
        this.writeKey = writeKey ?: ""
        return this
    }

    open fun build(): Analytics? {
        var client: Analytics? = null
        if (writeKey.isNotEmpty()) {
            val preferences = Utils.getSegmentSharedPreferences(context, writeKey)

            // mark attribution as already tracked
            BooleanPreference(preferences, "tracked_attribution", false).set(true)

            val builder = Analytics.Builder(context, writeKey)
            builder.tag(writeKey)
            // Uploads run on the shared thread pool from ThreadManager.
            builder.networkExecutor(ThreadManager.getInstance().getExecutor())
            client = builder.build()
        }
        return client
    }

    companion object {
        /**
         * The only way to get an instance, since the constructor is private.
         */
        fun create(context: Context): SegmentBuilder {
            return SegmentBuilder(context)
        }
    }
}
