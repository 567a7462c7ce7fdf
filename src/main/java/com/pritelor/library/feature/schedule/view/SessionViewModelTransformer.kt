/*
 * Converts a DefaultScheduleSessionItem into a DefaultScheduleSessionViewModel.
 * ScheduleViewModelTransformer registers it under its itemClass and calls it for each matching
 * item along with that item's section header and actions.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel

open class SessionViewModelTransformer :
    ScheduleItemViewModelTransformer<DefaultScheduleSessionItem, TemporalItemViewModel> {

    override val itemClass = DefaultScheduleSessionItem::class

    override fun createViewModel(
        item: DefaultScheduleSessionItem,
        sectionViewModel: ScheduleSectionViewModel,
        actionsByType: Map<ActionType, ActionModel>?,
    ): TemporalItemViewModel {
        // isTba is always false here. Null actions and extraData become empty maps, so the view
        // model never receives null for either.
        return DefaultScheduleSessionViewModel(
            id = item.identifier,
            title = item.name,
            timeStart = item.timeStart,
            timeStop = item.timeStop,
            isTba = false,
            venue = item.venue,
            actions = actionsByType ?: emptyMap(),
            section = sectionViewModel,
            extraData = item.extraData ?: emptyMap(),
            pictureUrl = item.pictureUrl,
            subtitle = item.subtitle,
            timeDisplay = item.timeDisplay
        )
    }
}
