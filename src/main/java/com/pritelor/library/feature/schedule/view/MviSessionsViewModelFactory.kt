/*
 * Builds MviSessionsViewModel instances for the lifecycle framework, passing in the action
 * component, the schedule component and the transformer it holds.
 */
package com.pritelor.library.feature.schedule.view

import androidx.lifecycle.ViewModel
import com.pritelor.actions.ActionComponent
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.mvi.model.MviViewModelFactory

internal open class MviSessionsViewModelFactory(
    protected open val actionComponent: ActionComponent,
    protected open val scheduleAppComponent: ScheduleAppComponent,
    protected open val transformer: ScheduleViewModelTransformer
) : MviViewModelFactory() {
    /**
     * The cast to T is unchecked, but the class comparison below ensures that T is
     * MviSessionsViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only the exact MviSessionsViewModel class is accepted; subclasses and any other class
        // are rejected.
        if (modelClass != MviSessionsViewModel::class.java) throw IllegalArgumentException("Unknown ViewModel $modelClass")
        return MviSessionsViewModel(
            actionComponent = actionComponent,
            scheduleAppComponent = scheduleAppComponent,
            transformer = transformer
        ) as T
    }
}
