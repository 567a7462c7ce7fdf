/*
 * Broadcasts over the bus whether a given event list holds any event that needs no private code.
 */
package com.pritelor.multievent.domain

import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.model.otto.BusProvider

internal class PublicEventsState(val hasPublicEvents: Boolean) {
    companion object {
        fun postState(events: List<EventDTO>) {
            // An empty list posts false.
            val hasPublicEvents = events.any { event ->
                !event.requiresPrivateCode
            }
            BusProvider.post(PublicEventsState(hasPublicEvents = hasPublicEvents))
        }
    }
}
