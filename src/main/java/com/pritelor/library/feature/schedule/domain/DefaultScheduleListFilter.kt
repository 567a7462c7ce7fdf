/*
 * Re-filters schedule lists whenever either the upstream items or the session filter predicate
 * changes, by pairing the latest value of each with combineLatest. Each pairing yields a new list
 * that holds only Filterable, non-private session items. Matching items pass through unchanged.
 * Every other item in the input is dropped from the output.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.filters.api.domain.Filterable
import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleListFilter
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItemDelegate
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.domain.model.SchedulePrivateSessionItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.cast

open class DefaultScheduleListFilter(
        protected open val sessionFiltersUseCase: FiltersUseCase) : ScheduleListFilter {

    override fun filterTitle(): String {
        // The title shown for this filter is the use case's filter id itself, not a separate
        // label.
        return sessionFiltersUseCase.filterId
    }

    override fun applyFilter(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        // combineLatest emits nothing until both the upstream and the predicate stream have
        // emitted at least once.
        return Observables.combineLatest(upstream, sessionFiltersUseCase.observePredicate())
            .map {
                val (scheduleItems, predicate) = it
                // Only public session items are kept; those rejected by the predicate are wrapped as filtered
                return@map scheduleItems.mapNotNull { item ->
                    if (item is Filterable && item is ScheduleSessionItem && item !is SchedulePrivateSessionItem) {
                        if (!predicate(item)) {
                            // Wrapping keeps the item's position in the list, so later steps can
                            // still show it as filtered.
                            FilteredScheduleItemDelegate(item)
                        } else {
                            item
                        }
                    } else {
                        // A null result makes mapNotNull remove the item, so private sessions and
                        // non-session items disappear entirely.
                        null
                    }
                }
            }
            .cast<List<ScheduleItem>>()
    }

}
