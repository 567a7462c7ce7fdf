/*
 * Turns one schedule item into a carousel card. The item's start and stop times go through the
 * date formatter to make the card time, and its name becomes the body. Its identifier both
 * identifies the card and is used to look up a meeting link.
 */
package com.pritelor.library.feature.meetings.today

import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.library.feature.meetings.util.LegacyMeetingUtils
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.today.view.CarouselCardVM
import com.pritelor.library.feature.today.view.TemporalCarouselCardVM

/** Transforms [TemporalScheduleItem]s into [CarouselCardVM]s for the meetings feature. */
internal class MeetingCarouselCardVMTransformer :
    Function2<ScheduleDateFormatter, TemporalScheduleItem, CarouselCardVM> {

    override fun invoke(
        dateFormatter: ScheduleDateFormatter,
        item: TemporalScheduleItem
    ): CarouselCardVM {
        val time = dateFormatter.formatTimeRange(
            start = item.timeStart,
            end = item.timeStop,
            tba = false,
        )
        // Items that do not implement ActionCloneable get null actions. findMeetingUri runs its
        // database query on whatever thread calls invoke.
        return TemporalCarouselCardVM(
            id = item.identifier,
            time = time,
            body = item.name,
            actions = (item as? ActionCloneable)?.getActionsByType(),
            uri = LegacyMeetingUtils.findMeetingUri(item.identifier.id),
        )
    }
}
