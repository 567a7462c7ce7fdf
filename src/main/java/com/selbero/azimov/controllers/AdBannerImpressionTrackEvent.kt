/*
 * Analytics event for a banner impression; each read of attributes rebuilds a map holding the
 * banner serial as a string and its name, without the image URL.
 */
package com.selbero.azimov.controllers

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.IBanner

class AdBannerImpressionTrackEvent(private val banner: IBanner) : TrackEvent {
    private val eventName: String = "ad_banner_impression.v1"

    override val name: String
        get() = eventName

    override val attributes: Map<String, Any?>
        get() {
        return mapOf(
                "identifier" to banner.serial.toString(),
                "name" to banner.name(),
        )
        }
}
