/*
 * Sponsorship settings contract, holding just the service base URL.
 */
package com.pritelor.library.feature.sponsorship.config

interface SponsorshipConfig {
  val baseUrl: String
}
