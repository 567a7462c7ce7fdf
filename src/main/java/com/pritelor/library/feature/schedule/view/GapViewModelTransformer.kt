/*
 * Turns a gap domain item into a gap view model by copying its fields; itemClass states which item
 * type the transformer handles, and createViewModel does the conversion.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleGapItem
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleGapViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel

/**
 * Transform the schedule gap item into the view model to be displayed
 */
open class GapViewModelTransformer :
    ScheduleItemViewModelTransformer<DefaultScheduleGapItem, DefaultScheduleGapViewModel> {

    /**
     * The KClass of DefaultScheduleGapItem, matching the first type argument of the implemented
     * interface.
     */
    override val itemClass = DefaultScheduleGapItem::class

    override fun createViewModel(
        item: DefaultScheduleGapItem,
        sectionViewModel: ScheduleSectionViewModel,
        map: Map<ActionType, ActionModel>?
    ): DefaultScheduleGapViewModel {
        // The section view model and action map are ignored. Arguments are positional, so their
        // order must match the DefaultScheduleGapViewModel constructor.
        return DefaultScheduleGapViewModel(item.identifier,
                                           item.name,
                                           item.day,
                                           item.timeStart,
                                           item.timeStop,
                                           item.sessionCount)
    }

}
