/*
 * Builds an analytics event under a fixed versioned name whose only attribute, "option", carries
 * the string given at construction.
 */
package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent

class AttendeePresenceTrackEvent(
    private val option: String
) : TrackEvent {

    override val name: String
        get() = "hybrid_time_zone_setting.v1"

    /**
     * A new map is built on each read.
     */
    override val attributes: Map<String, Any?>
        get() = mutableMapOf<String, Any>().also {
            it["option"] = option
        }


}
