/*
 * Analytics event with the fixed name tap_email_not_received.v1 and an empty attribute map, the
 * same for every instance.
 */
package com.pritelor.auth.view.model

import com.pritelor.analytics2.domain.TrackEvent

class ResendMagicLinkEmailTrackEvent : TrackEvent {
    private val eventName = "tap_email_not_received.v1"
    private val properties = mapOf<String, Any>()

    override val name: String get() = eventName

    override val attributes: Map<String, Any> get() = properties
}
