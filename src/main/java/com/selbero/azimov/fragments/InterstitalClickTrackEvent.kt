/*
 * Describes an interstitial ad click event with a fixed name that carries the clicked url as its
 * only attribute.
 */
package com.selbero.azimov.fragments

import com.pritelor.analytics2.domain.TrackEvent

class InterstitalClickTrackEvent constructor(url: String?) : TrackEvent {

    private val eventName: String = "ad_interstitial_click.v1"

    /**
     * Built once at construction. A null url still adds a "url" key, mapped to null.
     */
    private val properties: Map<String, Any?> = mapOf("url" to url)

    override val attributes: Map<String, Any?>
        get() = properties

    override val name: String
        get() = eventName
}
