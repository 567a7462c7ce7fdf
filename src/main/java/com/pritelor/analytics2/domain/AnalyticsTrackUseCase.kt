package com.pritelor.analytics2.domain

/**
 * Sends the Track event.
 */
interface AnalyticsTrackUseCase {
    /**
     * By default the event is sent unchanged even in anonymous mode.
     */
    fun <T : TrackEvent> trackEvent(event: T, anonymize: (T) -> T = { it })
}
