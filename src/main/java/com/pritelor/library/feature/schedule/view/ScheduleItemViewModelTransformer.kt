/*
 * Contract for turning one kind of ScheduleItem into a view model inside a section.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlin.reflect.KClass

interface ScheduleItemViewModelTransformer<In : ScheduleItem, Out: ScheduleViewModel> {
    /**
     * Exposes the In type at runtime.
     */
    val itemClass : KClass<In>
    /**
     * actions may be null; implementations decide the fallback.
     */
    fun createViewModel(item: In, sectionViewModel: ScheduleSectionViewModel, actions: Map<ActionType, ActionModel>?): Out
}
