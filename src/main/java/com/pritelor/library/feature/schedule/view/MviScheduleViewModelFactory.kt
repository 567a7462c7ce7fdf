/*
 * Builds the schedule view model, handing its three components unchanged to
 * DefaultMviScheduleViewModel.
 */
package com.pritelor.library.feature.schedule.view

import androidx.lifecycle.ViewModel
import com.pritelor.actions.ActionComponent
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.mvi.model.MviViewModelFactory

/**
 * Produces a schedule view model
 */
open class MviScheduleViewModelFactory(
    protected open val actionComponent: ActionComponent,
    protected open val appComponent: ScheduleAppComponent,
    protected open val viewModelTransformer: ScheduleViewModelTransformer) : MviViewModelFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(clazz: Class<T>): T {
        // when compares classes by equality, so only exactly MviScheduleViewModel matches. Any
        // subclass throws IllegalArgumentException.
        return when (clazz) {
            MviScheduleViewModel::class.java -> {
                // The cast to T is unchecked because of erasure, which is why the warning is
                // suppressed.
                DefaultMviScheduleViewModel(actionComponent, appComponent, viewModelTransformer) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel $clazz")
        }
    }
}
