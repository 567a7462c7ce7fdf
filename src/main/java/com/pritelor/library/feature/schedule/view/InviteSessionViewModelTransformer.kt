/*
 * Turns an invite session domain item into a session view model, typed as TemporalItemViewModel.
 * itemClass states the handled item type. createViewModel copies the item's fields and attaches
 * the section and actions it receives.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleInviteSessionItem
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel

/**
 * Transform the invite session item into the view model to be displayed
 */
open class InviteSessionViewModelTransformer :
    ScheduleItemViewModelTransformer<DefaultScheduleInviteSessionItem, TemporalItemViewModel> {

    /**
     * The KClass of DefaultScheduleInviteSessionItem, matching the first type argument of the
     * implemented interface.
     */
    override val itemClass = DefaultScheduleInviteSessionItem::class

    override fun createViewModel(
        item: DefaultScheduleInviteSessionItem,
        sectionViewModel: ScheduleSectionViewModel,
        map: Map<ActionType, ActionModel>?
    ): TemporalItemViewModel {
        // A null action map or null extraData becomes an empty map, so neither reaches the view
        // model as null. isTba is always false here, and the item's day is not passed on.
        return DefaultScheduleSessionViewModel(id = item.identifier,
                                               title = item.name,
                                               timeStart = item.timeStart,
                                               timeStop = item.timeStop,
                                               isTba = false,
                                               venue = item.venue,
                                               actions = map ?: emptyMap(),
                                               section = sectionViewModel,
                                               extraData = item.extraData ?: emptyMap(),
                                               pictureUrl = item.pictureUrl,
                                               subtitle = item.subtitle,
                                               timeDisplay = item.timeDisplay)
    }

}
