package com.pritelor.library.feature.sponsorship.data.remote

import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData

/**
 * The remote source of sponsorships.
 */
interface SponsorshipService {
    /**
     * Null when the sponsorships could not be fetched.
     */
    suspend fun fetchSponsorships(): SponsorshipData?
}
