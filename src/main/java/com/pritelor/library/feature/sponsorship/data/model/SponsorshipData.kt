package com.pritelor.library.feature.sponsorship.data.model

/**
 * The sponsorships of the current event: one of the assets is inserted after every
 * frequency.interval schedule items. nextCheckTime (epoch millis) is when the remote source is
 * asked again.
 */
data class SponsorshipData(
    val frequency: Frequency = Frequency(),
    val assets: List<Asset> = emptyList(),
    val nextCheckTime: Long = 0
) {
    data class Frequency(
        val interval: Int = 0
    )

    data class Asset(
        val images: List<Image>,
        val altText: String,
        val altTextColor: String,
        val link: String?,
        val color: String
    )

    data class Image(
        val url: String,
        val width: Int,
        val height: Int
    )
}
