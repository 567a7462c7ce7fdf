/*
 * Contract for a source of sponsorship data exposed as an observable stream.
 */
package com.pritelor.library.feature.sponsorship.data

import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import io.reactivex.Observable

interface SponsorshipRepository {
  val sponsorships: Observable<SponsorshipData>
}
