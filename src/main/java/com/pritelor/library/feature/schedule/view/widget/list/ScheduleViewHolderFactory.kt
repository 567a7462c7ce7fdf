/*
 * Contract for creating schedule list view holders: a factory declares which view model classes it
 * serves, and the registry maps each of them to a view type that resolves back to this factory.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

interface ScheduleViewHolderFactory {
    val viewModelClasses: List<KClass<out ScheduleViewModel>>

    fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onAction: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel>
}
