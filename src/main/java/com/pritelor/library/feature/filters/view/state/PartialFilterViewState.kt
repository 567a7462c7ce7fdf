/*
 * Each subclass is one step of the filter screen's state machine, and its reduce maps the previous
 * FilterViewState to the next. Loading and Error start from a fresh state, while the others copy
 * the previous one and change only the data, the values or the applied flag.
 */
package com.pritelor.library.feature.filters.view.state

import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.view.model.FilterDataViewModel
import com.pritelor.library.feature.filters.view.model.FilterViewModel
import com.pritelor.mvi.model.MviPartialState
import java.io.Serializable

sealed class PartialFilterViewState : MviPartialState<FilterViewState>(), Serializable {
    class Loading : PartialFilterViewState() {
        /**
         * A fresh state drops any earlier data and resets the applied flag to false.
         */
        override fun reduce(previousState: FilterViewState): FilterViewState = FilterViewState(loading = true, error = null)
    }

    data class Error(val reason: Throwable) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState = FilterViewState(loading = false, error = reason)
    }

    class InitialData(private val filterData: FilterDataViewModel) : PartialFilterViewState() {
        /**
         * Unlike Loading and Error, this keeps the applied flag of the previous state.
         */
        override fun reduce(previousState: FilterViewState): FilterViewState =
            previousState.copy(loading = false, data = filterData, error = null)
    }

    class Apply(private val saveFunc: (List<FilterViewModel>) -> Unit) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Saving runs inside reduce with the filters as they are now; when data or its filters
            // are null nothing is saved, yet applied still becomes true.
            previousState.data?.filters?.let(saveFunc)
            return previousState.copy(applied = true)
        }
    }

    data class UpdateFilterState(private val index: Int, private val newState: Any) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // An index outside the list matches no filter, so the list comes back unchanged; when
            // data is null the data stays null.
            val updatedFilters = previousState.data?.filters?.mapIndexed { i, filterViewModel ->
                if (i == index) {
                    filterViewModel.copy(state = newState)
                } else filterViewModel
            }

            return previousState.copy(data = previousState.data?.copy(filters = updatedFilters ?: previousState.data.filters))
        }
    }

    data class UpdateValues(private val newValues: List<Any?>) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // newValues needs at least as many entries as there are filters, or the lookup throws
            // IndexOutOfBoundsException; every filter is marked valueUpdated.
            val updatedFilters = previousState.data?.filters?.mapIndexed { index, item ->
                item.copy(currentValue = newValues[index], valueUpdated = true)
            }
            return previousState.copy(data = previousState.data?.copy(filters = updatedFilters ?: previousState.data.filters))
        }
    }

    data class Count(
        private val filterIndex: Int,
        private val newValue: Any,
        private val filterPredicate: (List<*>) -> (Filterable) -> Boolean
    ) : PartialFilterViewState() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Only the filter at filterIndex takes the new value, and it is marked not updated,
            // unlike in UpdateValues.
            val updatedFilters = previousState.data?.filters?.mapIndexed { index, item ->
                if (index == filterIndex) {
                    item.copy(currentValue = newValue, valueUpdated = false)
                } else item
            }

            // The predicate is built from every filter's current value, including the new one, and
            // the matching countList items are counted; with 10 items of which 4 pass,
            // currentCount becomes 4.
            val updatedData = previousState.data?.let { dataViewModel ->
                val newCountList = dataViewModel
                    .countList
                    .filter(filterPredicate(updatedFilters?.map { it.currentValue } as List<*>))

                dataViewModel.copy(currentCount = newCountList.size, filters = updatedFilters ?: dataViewModel.filters)
            }

            return previousState.copy(data = updatedData)
        }
    }
}
