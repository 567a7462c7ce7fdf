/*
 * Turns a DefaultSchedulePrivateSessionItem and its section into a
 * DefaultScheduleSessionViewModel, copying the item's fields and filling defaults where the inputs
 * are missing.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.domain.model.DefaultSchedulePrivateSessionItem
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import kotlin.reflect.KClass

open class PrivateSessionViewModelTransformer : ScheduleItemViewModelTransformer<DefaultSchedulePrivateSessionItem, TemporalItemViewModel> {

    /**
     * Reports the item type this transformer handles.
     */
    override val itemClass: KClass<DefaultSchedulePrivateSessionItem> = DefaultSchedulePrivateSessionItem::class

    /**
     * Null actions and null extraData both become empty maps. isTba is always false for these
     * items.
     */
    override fun createViewModel(
        item: DefaultSchedulePrivateSessionItem,
        sectionViewModel: ScheduleSectionViewModel,
        actions: Map<ActionType, ActionModel>?
    ): TemporalItemViewModel = DefaultScheduleSessionViewModel(
        id = item.identifier,
        title = item.name,
        timeStart = item.timeStart,
        timeStop = item.timeStop,
        isTba = false,
        venue = item.venue,
        actions = actions ?: mapOf(),
        section = sectionViewModel,
        extraData = item.extraData ?: mapOf(),
        pictureUrl = item.pictureUrl,
        subtitle = item.subtitle,
        timeDisplay = item.timeDisplay
    )

}
