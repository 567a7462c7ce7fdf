package com.pritelor.library.feature.sponsorship.data.local

import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData

/**
 * Keeps the last sponsorships fetched, so they show before the remote source answers.
 */
interface LocalSponsorshipSource {
    /**
     * Empty data (no assets, check due at once) when nothing was saved.
     */
    suspend fun load(): SponsorshipData

    suspend fun save(data: SponsorshipData)
}
