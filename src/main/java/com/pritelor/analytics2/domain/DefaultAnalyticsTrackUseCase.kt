/*
 * Sends a TrackEvent's name and attributes to the analytics manager as an Event, applying the
 * caller's anonymize function first whenever the config is anonymous.
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.Event

/**
 * Sends the track event to the analytics system.
 */
internal class DefaultAnalyticsTrackUseCase(
        private val analyticsComponent: AnalyticsComponent
) : AnalyticsTrackUseCase {

    /**
     * A null event sends nothing.
     */
    private fun sendEvent(event: TrackEvent?) {
        event?.also {
            analyticsComponent.analyticsManager.trackEvent(Event(it.name, it.attributes))
        }
    }

    override fun <T : TrackEvent> trackEvent(event: T, anonymize: (T) -> T) {
        sendEvent(if (analyticsComponent.config.isAnonymous) anonymize(event) else event)
    }

}
