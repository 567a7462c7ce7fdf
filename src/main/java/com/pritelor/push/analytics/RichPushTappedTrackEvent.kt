package com.pritelor.push.analytics

import com.pritelor.analytics2.domain.TrackEvent
import java.util.Date

/**
 * A rich message was opened; reports its id, whether it had been read before and when it was sent.
 */
class RichPushTappedTrackEvent(messageId: String, read: Boolean, sentDate: Date?) : TrackEvent {
    private val properties: Map<String, Any?> = mapOf(
        "id" to messageId,
        "read" to read,
        "sent" to sentDate?.time
    )

    override val name: String get() {
        return "rich_push_tapped.v1"
    }

    override val attributes: Map<String, Any?> get() {
        return properties
    }
}
