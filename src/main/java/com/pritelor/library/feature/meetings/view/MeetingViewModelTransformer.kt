/*
 * Maps a domain meeting item to the view model the meeting list binds. It copies the identifier,
 * name, start and stop times and location, and attaches the section view model it was built for.
 * The class is open, so a subclass can override createViewModel to fill fields differently.
 */
package com.pritelor.library.feature.meetings.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.meetings.domain.model.ScheduleMeetingItem
import com.pritelor.library.feature.meetings.view.model.ScheduleMeetingViewModel
import com.pritelor.library.feature.schedule.view.ScheduleItemViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel

/** Transforms [ScheduleMeetingItem] instances into [ScheduleMeetingViewModel] */
open class MeetingViewModelTransformer :
    ScheduleItemViewModelTransformer<ScheduleMeetingItem, ScheduleMeetingViewModel> {

    override val itemClass = ScheduleMeetingItem::class
    override fun createViewModel(
        item: ScheduleMeetingItem,
        sectionViewModel: ScheduleSectionViewModel,
        actions: Map<ActionType, ActionModel>?,
    ) = ScheduleMeetingViewModel(
        id = item.identifier,
        title = item.name,
        timeStart = item.timeStart,
        timeStop = item.timeStop,
        section = sectionViewModel,
        venue = item.location,
        extraData = emptyMap(),
    )
}
