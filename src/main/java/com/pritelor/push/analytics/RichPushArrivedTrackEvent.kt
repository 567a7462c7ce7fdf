package com.pritelor.push.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A rich push arrived; reports the rich message id.
 */
class RichPushArrivedTrackEvent(messageId: String) : TrackEvent {
    private val properties: Map<String, Any?> = mapOf("id" to messageId)

    override val name: String get() {
        return "rich_push_arrived.v1"
    }

    override val attributes: Map<String, Any?> get() {
        return properties
    }
}
