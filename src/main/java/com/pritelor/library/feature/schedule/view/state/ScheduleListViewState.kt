/*
 * Immutable state of the schedule list screen, produced by PartialScheduleListViewState reducers.
 * The defaults describe an idle state with no data and no take-over actions.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel

data class ScheduleListViewState(
        val loading: Boolean = false,
        override val data: List<ScheduleViewModel>? = null,
        override val error: Throwable? = null,
        val position: Int? = null,
        val takeOverRenderState: TakeOverRenderState = TakeOverRenderState.Empty
) : MviDataState<List<ScheduleViewModel>> {
    /**
     * Exposes loading under the MviDataState name.
     */
    override val isLoading get() = loading
}
