package com.pritelor.push.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A rich push arrived; reports the rich message id.
 */
class RichPushArrivedTrackEvent(messageId: String) : TrackEvent {
    private val properties: Map<String, Any?> = mapOf("id" to messageId)

    override fun getName(): String {
        return "rich_push_arrived.v1"
    }

    override fun getAttributes(): Map<String, Any?> {
        return properties
    }
}
