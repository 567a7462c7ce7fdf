/*
 * Turns domain sponsorship items into view models for the schedule list. itemClass marks which
 * schedule items this transformer handles, and createViewModel copies their content into a
 * SponsorshipViewModel.
 */
package com.pritelor.library.feature.sponsorship.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.view.ScheduleItemViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.sponsorship.domain.model.SponsorshipScheduleItem
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel

class SponsorshipViewModelTransformer : ScheduleItemViewModelTransformer<SponsorshipScheduleItem, SponsorshipViewModel> {
    override val itemClass = SponsorshipScheduleItem::class

    override fun createViewModel(
        item: SponsorshipScheduleItem,
        sectionViewModel: ScheduleSectionViewModel,
        map: Map<ActionType, ActionModel>?
    ): SponsorshipViewModel {
        // The day is taken from the section's time rather than the item's own day, so the banner
        // follows the section it is shown in.
        return SponsorshipViewModel(
            id = item.identifier,
            day = sectionViewModel.time,
            images = item.images.map {
                // Image data is copied field by field into view-model images, keeping the order,
                // so the holder's first image is the first asset image.
                SponsorshipViewModel.ImageViewModel(it.url, it.width, it.height)
            },
            altText = item.altText,
            altTextColor = item.altTextColor,
            link = item.link,
            color = item.color
        )
    }
}
