/*
 * Describes an interstitial ad impression event that has a fixed name and no attributes.
 */
package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent

class InterstitialImpressionTrackEvent : TrackEvent {

    private val eventName: String = "ad_interstitial_impression.v1"

    /**
     * This one empty map is created once and returned on every read.
     */
    private val properties: Map<String, Any?> = mapOf()

    override val attributes: Map<String, Any?>
        get() = properties

    override val name: String
        get() = eventName
}
