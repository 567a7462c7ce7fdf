/*
 * Analytics event for an ad banner tap, sending the screen, URL and alt text under a versioned
 * name.
 */
package com.pritelor.library.feature.sponsorship.analytics

import com.pritelor.analytics2.domain.TrackEvent

class AdBannerClickTrackEvent(screen: String, url: String, altText: String) : TrackEvent {
  override val name: String = "ad_banner_click.v2"
  override val attributes: Map<String, String> = mapOf(
    "screen" to screen,
    "url" to url,
    "alttext" to altText
  )
}
