/*
 * Immutable schedule entry holding one sponsorship's images, alt text, colors, optional link and
 * day, identified like any other schedule item.
 */
package com.pritelor.library.feature.sponsorship.domain.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import java.time.ZonedDateTime

data class SponsorshipScheduleItem(
    override val identifier: ObjectIdentifier,
    val images: List<Image>,

    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String,

    override val day: ZonedDateTime?
) : ScheduleItem {

    data class Image(
        val url: String,
        val width: Int,
        val height: Int
    )
}
