/*
 * Immutable snapshot of the schedule screen: data, error, position, authentication, initializer
 * and the take-over render state. New states come from copy().
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.init.ScheduleInitializer
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel

data class ScheduleViewState(
    val loading: Boolean = false,
    override val data: ScheduleDataViewModel? = null,
    override val error: Throwable? = null,
    val positionData: PositionDataViewModel? = null,
    val isDataChanged: Boolean = false,
    val takeOverRenderState: TakeOverRenderState = TakeOverRenderState.Empty,
    val authState: AuthState = AuthState.NOT_AUTHENTICATED,
    val initializer: ScheduleInitializer? = null
) : MviDataState<ScheduleDataViewModel> {
    /**
     * isLoading just forwards the plain loading flag, so callers change it only through
     * copy(loading = ...).
     */
    override val isLoading get() = loading
}
