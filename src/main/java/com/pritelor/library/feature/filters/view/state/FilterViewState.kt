/*
 * Immutable snapshot of the filter screen that the partial states' reducers build with copy;
 * loading and applied stay private and are read through isLoading and isApplied.
 */
package com.pritelor.library.feature.filters.view.state

import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.schedule.view.state.MviDataState

data class FilterViewState(
    private val loading: Boolean = false,
    override val data: FilterDataViewModel? = null,
    override val error: Throwable? = null,
    private val applied: Boolean = false
) : MviDataState<FilterDataViewModel> {
    override val isLoading get() = loading
    fun isApplied(): Boolean = applied
}
