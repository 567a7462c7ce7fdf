/*
 * Adds Today-specific cases to schedule view-model mapping. Empty-day items become
 * TodayListEmptyVM, and Today session groups become TodayListSectionVM headers. Every other item
 * or group goes to the wrapped delegate, so existing mappings are kept as they are. The superclass
 * is still built from the same semantics and config.
 */
package com.pritelor.library.feature.today.view

import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.today.domain.TodaySessionListEmpty
import com.pritelor.library.feature.today.domain.TodaySessionListGroup

class TodayListViewModelTransformer(
    private val delegate: ScheduleViewModelTransformer,
    scheduleSemantics: ScheduleSemantics,
    config: ScheduleConfig
) : ScheduleViewModelTransformer(
    scheduleSemantics,
    config
) {
    /**
     * Returns null whenever the delegate does. Empty-day items ignore the section view model
     * argument.
     */
    override fun createScheduleViewModel(
        scheduleItem: ScheduleItem,
        sectionViewModel: ScheduleSectionViewModel
    ): ScheduleViewModel? =
        when (scheduleItem) {
            is TodaySessionListEmpty -> TodayListEmptyVM(scheduleItem.title, scheduleItem.day)
            else -> delegate.createScheduleViewModel(scheduleItem, sectionViewModel)
        }


    override fun createSectionViewModel(sessionGroup: SessionGroup): ScheduleSectionViewModel =
        when (sessionGroup) {
            is TodaySessionListGroup -> TodayListSectionVM(sessionGroup.title, sessionGroup.day)
            else -> delegate.createSectionViewModel(sessionGroup)
        }

}
