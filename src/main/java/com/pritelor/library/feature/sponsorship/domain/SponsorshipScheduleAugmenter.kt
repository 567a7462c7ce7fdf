/*
 * Inserts sponsorship entries into a stream of schedule lists. The upstream schedule is combined
 * with the repository's sponsorship stream, so a new list is produced whenever either emits, once
 * both have emitted. Each list is copied with a sponsorship item after every interval-th
 * unfiltered entry, cycling through the assets; createScheduleItem builds each inserted item and
 * can be overridden.
 */
package com.pritelor.library.feature.sponsorship.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.ScheduleListAugmenter
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.sponsorship.data.SponsorshipRepository
import com.pritelor.library.feature.sponsorship.data.model.SponsorshipData
import com.pritelor.library.feature.sponsorship.domain.model.SponsorshipScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.rxkotlin.Observables
import java.time.ZonedDateTime

/**
 * Add sponsorships to the schedule if there's any
 */
open class SponsorshipScheduleAugmenter(
    private val repository: SponsorshipRepository
) : ScheduleListAugmenter {
    override fun augment(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        return Observables.combineLatest(
            upstream,
            repository.sponsorships
        ).map { (items, sponsorshipData) ->
            // no changes if there's no sponsorship or there's no interval
            if (sponsorshipData.frequency.interval <= 0 || sponsorshipData.assets.isEmpty()) {
                // An interval of zero or less would break the modulo spacing below, and an empty
                // asset list would make the asset index modulo divide by zero.
                return@map items
            }

            // break down the sponsorships and have their own position
            val spacing = sponsorshipData.frequency.interval
            val sponsorShipCount = sponsorshipData.assets.size

            val newItems = mutableListOf<ScheduleItem>()
            // Zero-based count of unfiltered items only; starting at -1 makes the first unfiltered
            // item number 0.
            var inlineSponsorshipCount = -1
            items.forEach { item ->
                newItems.add(item)
                val isFilteredItem = item is FilteredScheduleItem
                if (!isFilteredItem) {
                    inlineSponsorshipCount++
                }

                // filtered items do not count
                if (((inlineSponsorshipCount + 1) % spacing) == 0 && !isFilteredItem) {
                    // With interval 3, the insertion after item 2 uses asset 0 and the one after
                    // item 5 uses asset 1, wrapping back to 0 after the last asset.
                    val sponsorshipIndex = (inlineSponsorshipCount / spacing) % sponsorShipCount
                    newItems.add(
                        createScheduleItem(
                            sponsorshipData.assets[sponsorshipIndex],
                            inlineSponsorshipCount,
                            item.day
                        )
                    )
                }
            }

            return@map newItems as List<ScheduleItem>
        }
    }

    /**
     * The identifier comes from the count of the preceding unfiltered item, so identifiers differ
     * within one list.
     */
    protected open fun createScheduleItem(
        item: SponsorshipData.Asset,
        index: Int,
        day: ZonedDateTime?
    ): SponsorshipScheduleItem {
        return SponsorshipScheduleItem(
            identifier = ObjectIdentifier(sponsorship, index.toString()),
            images = item.images.map { SponsorshipScheduleItem.Image(it.url, it.width, it.height) },
            altText = item.altText,
            altTextColor = item.altTextColor,
            link = item.link,
            color = item.color,
            day = day
        )
    }
}
