/*
 * Supplies the base URL by reading settings again on every access, with an empty default.
 */
package com.pritelor.library.feature.sponsorship.config

import com.selbero.azimov.Settings

class DefaultSponsorshipConfig : SponsorshipConfig {
  override val baseUrl: String
    get() = Settings.getStringOrDefault(
      "CONFIG_sponsorship_service_base_url", ""
    )
}
