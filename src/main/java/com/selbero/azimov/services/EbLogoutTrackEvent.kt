/*
 * Analytics event for a logout, with a fixed versioned name and no attributes.
 */
package com.selbero.azimov.services

import com.pritelor.analytics2.domain.TrackEvent

class EbLogoutTrackEvent : TrackEvent {

    override val name: String
        get() = "eb_logout.v1"

    override val attributes: Map<String, Any?>
        get() = emptyMap()
}
