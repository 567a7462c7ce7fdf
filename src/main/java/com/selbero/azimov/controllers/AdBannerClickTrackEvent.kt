/*
 * Analytics event for a banner click; each read of attributes rebuilds a map from the banner with
 * its serial as a string, its name and image URL.
 */
package com.selbero.azimov.controllers

import com.pritelor.analytics2.domain.TrackEvent
import com.selbero.azimov.model.IBanner

class AdBannerClickTrackEvent(private val banner: IBanner) : TrackEvent {
    private val eventName: String = "ad_banner_click.v1"

    override val name: String
        get() = eventName

    override val attributes: Map<String, Any?>
        get() {
        return mapOf(
                "identifier" to banner.serial.toString(),
                "name" to banner.name(),
                "url" to banner.imageUrl,
        )
        }
}
