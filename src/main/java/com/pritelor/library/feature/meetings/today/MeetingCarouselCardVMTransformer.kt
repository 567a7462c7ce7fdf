package com.pritelor.library.feature.meetings.today

import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.library.feature.meetings.util.LegacyMeetingUtils
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.today.view.CarouselCardVM
import com.pritelor.library.feature.today.view.TemporalCarouselCardVM

/** Transforms [TemporalScheduleItem]s into [CarouselCardVM]s for the meetings feature. */
class MeetingCarouselCardVMTransformer :
    Function2<ScheduleDateFormatter, TemporalScheduleItem, CarouselCardVM> {

    override fun invoke(
        dateFormatter: ScheduleDateFormatter,
        item: TemporalScheduleItem
    ): CarouselCardVM {
        // Carousel cards show only the time range, without the date.
        val time = dateFormatter.formatTimeRange(
            startTime = item.startTime,
            endTime = item.endTime,
            includeDate = false,
        )
        // actions is null unless the item implements ActionCloneable; uri runs a database lookup
        // on the calling thread and is null when no meeting row matches the identifier id.
        return TemporalCarouselCardVM(
            identifier = item.identifier,
            time = time,
            title = item.name,
            actions = (item as? ActionCloneable)?.actionsByType,
            uri = LegacyMeetingUtils.findMeetingUri(item.identifier.id),
        )
    }
}
